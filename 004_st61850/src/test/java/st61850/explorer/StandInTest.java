/*
 * Base class for the device tests. Before each test it starts a new Device61850StandIn and
 * connects IEC61850Tcp to its port, and after each test it disconnects and stops the device. ask()
 * sends one request and requires a reply; edit() also requires a valid edit result. readList
 * drives the paged read loop with a request builder and a parser, and the typed readers and
 * explorerTree() are built on it. find() and node() search the results by address or path.
 */
package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import device61850.Device61850StandIn;
import st61850.gui.Utils61850;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.RootNode;
import st61850.protocol.Arguments;
import st61850.protocol.EditResult;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.MemoryStateResult;
import st61850.protocol.data.STConfigIEC61850;

/**
 * Starts the device stand-in on 127.0.0.1 and connects the explorer's IEC61850Tcp to it; the helpers
 * send requests as IEC61850Explorer builds them and read lists the way its DataLoader does.
 */
abstract class StandInTest {

	/**
	 * Recreated for every test, so limits set by a test, such as setMaxReply, do not carry over.
	 */
	Device61850StandIn device;
	final IEC61850Tcp tcp = new IEC61850Tcp();

	@BeforeEach
	void connect() throws Exception {
		device = new Device61850StandIn();
		// The device is started with 0, and the connection uses whatever port getPort reports.
		device.start(0);
		tcp.connect("127.0.0.1", device.getPort());
		// Set once per test before any request, as a static value.
		STConfigIEC61850.setDevicePassword(0); // what the password prompt hands over
	}

	@AfterEach
	void disconnect() {
		tcp.disconnect();
		device.stop();
	}

	STConfigIEC61850 ask(Arguments args) {
		// A null reply fails the test with the request's text.
		STConfigIEC61850 n = tcp.dialog(args);
		assertNotNull(n, "no reply to " + args);
		return n;
	}

	/** An edit request; the reply must pass IEC61850Explorer.checkEditionResults. */
	void edit(Arguments args) {
		// The reply data is parsed as an EditResult, and the failure message shows both the
		// request and the result.
		EditResult r = new EditResult(ask(args).getData());
		assertTrue(r.isValid(), args + " -> " + r);
	}

	MemoryStateResult memoryState() {
		// Length 2, option 0, with no payload.
		return new MemoryStateResult(ask(new Arguments(2, Subcodes61850.SUBCODE_MEMORY_STATE, 0)).getData());
	}

	/**
	 * A parser is handed the node parsed last and may return that same node when it continues
	 * across replies.
	 */
	interface Parser<T> {
		T parse(ByteBuffer b, T current) throws Exception;
	}

	/** The DataLoader read loop: ask after the last node until a reply is not marked 0xFF. */
	<T> List<T> readList(Function<T, Arguments> request, Parser<T> parser) throws Exception {
		List<T> nodes = new ArrayList<>();
		T current = null;
		STConfigIEC61850 n;
		do {
			// The request is built from the node parsed last, which is null on the first round.
			n = ask(request.apply(current));
			ByteBuffer b = n.getData();
			// A reply with no data buffer adds nothing; otherwise records are parsed until the
			// reply's length is reached.
			while (b != null && b.position() < n.getLength()) {
				current = parser.parse(b, current);
				// The contains check stops a node that is continued across replies from being
				// listed twice.
				if (!nodes.contains(current))
					nodes.add(current);
			}
		} while (!n.eof());
		return nodes;
	}

	/** readBaseConfigTree: the flat records hung on each other by their level numbers. */
	ConfigNode configTree() throws Exception {
		// Each record's parent is found by climbing from the record before it to the first node of
		// lower level. For example, after a level-3 node, a level-2 record climbs to the level-1
		// ancestor.
		List<ConfigNode> all = readList(ConfigNode::getConfigArguments, (b, last) -> {
			ConfigNode node = ConfigNode.parseToConfigNode(b), p = last;
			while (p != null && p.getLevel() >= node.getLevel())
				p = p.getParent();
			// The first record gets no parent and becomes the root returned below.
			if (last != null)
				node.setParent(p);
			return node;
		});
		// The first record read is the root of the tree.
		return all.get(0);
	}

	/** The explorer's tree after loading: root, device, config nodes and the datasets and control blocks. */
	DefaultMutableTreeNode explorerTree() throws Exception {
		ConfigNode mip = configTree();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootNode("IEC61850 Config"));
		DefaultMutableTreeNode mipRoot = new DefaultMutableTreeNode(mip);
		root.add(mipRoot);
		// The functional constraints are adjusted before createConfigTree, in the same order as
		// the ICD tests.
		Utils61850.adjustFunctionalConstraint(mip);
		Utils61850.createConfigTree(mipRoot, mip);
		// External datasets hang under the root, internal ones under the device node.
		Vector<DsNode> internal = new Vector<>(), external = new Vector<>();
		for (DsNode d : datasets())
			(d.isExternal() ? external : internal).add(d);
		Utils61850.attachExtDatasetsToParent(root, external);
		Utils61850.attachDatasetsToParent(mipRoot, internal);
		// Report and log blocks, GOOSE publishers and subscribers are all attached under the
		// device node.
		Vector<Node61850> blocks = new Vector<>(reports(Subcodes61850.SUBCODE_REPORT));
		blocks.addAll(reports(Subcodes61850.SUBCODE_LOG));
		blocks.addAll(goPubs());
		blocks.addAll(goSubs());
		Utils61850.attachNodeToParent(mipRoot, blocks);
		return root;
	}

	List<DsNode> datasets() throws Exception {
		// Every dataset is parsed with device name "LD0".
		return readList(DsNode::getDatasetArguments, (b, n) -> DsNode.parseToDatasetNode(b, n, "LD0"));
	}

	List<ReportNode> reports(Subcodes61850 code) throws Exception {
		return readList(n -> ReportNode.getCommandArguments(n, code), (b, n) -> ReportNode.parseToDataNode(b, n));
	}

	List<GoPubNode> goPubs() throws Exception {
		return readList(GoPubNode::getCommandArguments, (b, n) -> GoPubNode.parseToGooseNode(b, n));
	}

	List<GoSubNode> goSubs() throws Exception {
		return readList(GoSubNode::getCommandArguments, (b, n) -> GoSubNode.parseToGooseNode(b, n));
	}

	/**
	 * An exact match on the address; null when nothing matches, which the deletion checks rely on.
	 */
	static <T extends Node61850> T find(List<T> nodes, String address) {
		for (T n : nodes)
			if (n.getAddress().equals(address))
				return n;
		return null;
	}

	/** A config node by its path, e.g. "LD0/MMXU1.TotW.mag.f". */
	static ConfigNode node(ConfigNode n, String path) {
		// A pre-order depth-first search that returns the first node with this path, or null.
		if (n.getPath().equals(path))
			return n;
		for (int i = 0; i < n.getChildrenCount(); i++) {
			ConfigNode f = node(n.getChildAt(i), path);
			if (f != null)
				return f;
		}
		return null;
	}
}
