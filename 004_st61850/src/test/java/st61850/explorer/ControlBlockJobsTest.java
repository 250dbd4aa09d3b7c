/*
 * Runs report, GOOSE publisher and GOOSE subscriber edits against a local Device61850StandIn. Each
 * helper builds the argument object that the matching dialog builds and sends it through edit().
 * The test then reads the lists back with the StandInTest readers and checks the stored fields.
 * Reports and publishers are created, replaced by sending the same kind of request for the
 * existing address, and then deleted. The subscriber test also adds and removes records while
 * replies are capped in size, so reading it back takes several replies. The last test imports an
 * ICD, selects the whole device in IEImporter and replays every request it produces.
 */
package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.icd.ICDUtils;
import st61850.protocol.Arguments;
import st61850.protocol.OptFields;
import st61850.protocol.Subcodes61850;
import st61850.protocol.TrgOps;
import st61850.protocol.data.GoPubArgs;
import st61850.protocol.data.GoSubArgs;
import st61850.protocol.data.GoSubRecArgs;
import st61850.protocol.data.ReportArgs;
import st61850.protocol.data.STConfigIEC61850;

/** Reports, GOOSE publishers and subscribers (create, replace, delete, records), and an imported ICD run into the device. */
class ControlBlockJobsTest extends StandInTest {

	/**
	 * Every reports() call in this class reads report blocks with this subcode, not log blocks.
	 */
	private static final Subcodes61850 REPORT = Subcodes61850.SUBCODE_REPORT;

	/** RPCreateDialog.createReportArgs; ReportProcessor.modify sends it as RP_CREATE for create and edit. */
	private void report(String name, String ds, int type, int bufTm, int intgPd) {
		ReportArgs a = new ReportArgs();
		a.setReportName(name);
		// Keeps only the part after the last '$', so "LD0/LLN0$DS1" gives "DS1". With no '$',
		// lastIndexOf returns -1 and the whole string is kept.
		a.setDatasetName(ds.substring(ds.lastIndexOf('$') + 1));
		a.setDatasetFullName(ds);
		a.setBufTm(bufTm);
		a.setIntgPd(intgPd);
		a.setReportType(type);
		// The two trigger flags are ORed together; the test expects them to read back as 1 + 16.
		a.setTriggers(TrgOps.TRG_OPT_DATA_CHANGED.getValue() | TrgOps.TRG_OPT_GI.getValue());
		a.setOptions(OptFields.RPT_OPT_SEQ_NUM.getValue() | OptFields.RPT_OPT_DATA_SET.getValue());
		// Option 0 is used for both create and replace; the length comes from the filled
		// ReportArgs.
		edit(new Arguments(a.getLength(), Subcodes61850.SUBCODE_RP_CREATE, 0, a));
	}

	/** The Delete actions: RP_DELETE, GS_DELETE, GS_SUB_DELETE with the address without the device name. */
	private void delete(Node61850 n, Subcodes61850 code, int option) {
		// String.replace drops every occurrence of the device name, so "LD0/LLN0$rp02" with device
		// "LD0" becomes "/LLN0$rp02".
		String ph = n.getAddress().replace(n.getDeviceName(), "").trim();
		// The length is the path's character count plus 3. The caller supplies the option: 0 for
		// reports, and 1 for both GOOSE deletes in these tests.
		edit(new Arguments(ph.length() + 1 + 2, code, option, ph));
	}

	@Test
	void reportCreateReplaceAndDelete() throws Exception {
		// The name carries no device prefix, yet the block reads back as "LD0/LLN0$rp02".
		report("/LLN0$rp02", "LD0/LLN0$DS1", ReportNode.REPORT_BUF, 1000, 3000);
		ReportNode rp = find(reports(REPORT), "LD0/LLN0$rp02");
		assertEquals(ReportNode.REPORT_BUF, rp.getReportType());
		assertEquals("LD0/LLN0$DS1", rp.getDataset());
		// Triggers read back as the OR of the two trigger flags, and options as the OR of the two
		// option flags.
		assertEquals(1 + 16, rp.getTriggers());
		assertEquals(1 + 8, rp.getOptions());
		assertEquals(3000, rp.getIntgPd());
		assertEquals(1000, rp.getBufTm());

		// The address is rebuilt from the stored node, so the create request lands on the existing
		// block and changes its dataset and integrity period.
		report("/" + rp.getParentName() + "$" + rp.getName(), "LD0/LLN0$DS2", ReportNode.REPORT_BUF, 50, 2000); // rp-replace
		rp = find(reports(REPORT), "LD0/LLN0$rp02");
		assertEquals("LD0/LLN0$DS2", rp.getDataset());
		assertEquals(2000, rp.getIntgPd());

		delete(rp, Subcodes61850.SUBCODE_RP_DELETE, 0);
		assertNull(find(reports(REPORT), "LD0/LLN0$rp02"));
		// The count of 2 left after deletion is what the device holds apart from this test's
		// block.
		assertEquals(2, reports(REPORT).size());
	}

	/** GoPubModifyDialog.createGooseArgs. */
	private void goPub(Subcodes61850 code, String name, String ds, int appId, int vid, int t1) {
		GoPubArgs a = new GoPubArgs();
		a.setGooseName(name);
		// The device is fixed at LD0; the dataset is given short ("DS1") and reads back as
		// "LD0/LLN0$DS1".
		a.setDeviceName("LD0");
		a.setDatasetName(ds);
		a.setAppId(appId);
		// The GoID string is derived from the APP ID, so 12 gives "GO_12", which the test checks.
		a.setAppIdString("GO_" + appId);
		// The six octets read back as the hex string "010CCD010002".
		a.setDestMac(new int[] { 1, 0x0C, 0xCD, 1, 0, 2 });
		a.setEthernetNumber(1);
		a.setVersion(1);
		a.setVlanId(vid);
		a.setVlanPriority(4);
		a.setT1(t1);
		a.setT2(500);
		a.setN(2);
		// Option 1 is used for both create and replace.
		edit(new Arguments(a.getLength(), code, 1, a));
	}

	@Test
	void goosePublisherCreateReplaceAndDelete() throws Exception {
		goPub(Subcodes61850.SUBCODE_GS_CREATE, "/LLN0$gcb02", "DS1", 12, 4096, 5000);
		GoPubNode g = find(goPubs(), "LD0/LLN0$gcb02");
		assertEquals("LD0/LLN0$DS1", g.getDatasetName());
		assertEquals(12, g.getAppId());
		assertEquals("GO_12", g.getGoId());
		assertEquals("010CCD010002", g.getMac());
		assertEquals(5000, g.getT1());

		// Replace changes the dataset, APP ID, VLAN id (to 5) and t1 of the same block in one
		// request.
		goPub(Subcodes61850.SUBCODE_GS_REPLACE, "/" + g.getParentName() + "$" + g.getName(), "DS2", 13, 5, 4000);
		g = find(goPubs(), "LD0/LLN0$gcb02");
		assertEquals("LD0/LLN0$DS2", g.getDatasetName());
		assertEquals(13, g.getAppId());
		assertEquals(5, g.getVID());
		assertEquals(4000, g.getT1());

		delete(g, Subcodes61850.SUBCODE_GS_DELETE, 1);
		assertNull(find(goPubs(), "LD0/LLN0$gcb02"));
	}

	/** IEC61850Explorer.reloadGoSubNode: read one subscriber by name, continuing until it is complete. */
	private GoSubNode reloadGoSub(String name) throws Exception {
		// Stays null until the first record is parsed; the first request asks by name, and later
		// ones ask after this partial node.
		GoSubNode current = null;
		// The label lets the inner loop send a new request when a reply runs out before the node
		// is complete.
		next: for (;;) {
			STConfigIEC61850 n = ask(current == null ? GoSubNode.getCommandArguments(name) : GoSubNode.getCommandArguments(current));
			ByteBuffer b = n.getData();
			do {
				// Once the reply is used up, an end-of-data reply returns what has been built,
				// which may be null or incomplete. Otherwise the loop asks for more.
				if (b.position() >= n.getLength()) {
					if (n.eof())
						return current;
					continue next;
				}
				// Passing current lets the parser keep filling the same subscriber across replies.
				current = GoSubNode.parseToGooseNode(b, current);
			} while (!current.isComplete());
			// When the node is complete, any further bytes in this reply are not read.
			return current;
		}
	}

	private void record(Subcodes61850 code, GoSubNode g, String record) {
		GoSubRecArgs a = new GoSubRecArgs(); // GoSubAddRecDialog.createGooseArgs, changeRecSub
		// The record is addressed by the subscriber's full address plus its device name. The
		// chosen subcode is stored as the command and sent as the request subcode.
		a.setGooseName(g.getAddress());
		a.setDeviceName(g.getDeviceName());
		a.setCommand(code);
		a.setRecord(record);
		edit(new Arguments(a.getLength(), a.getCommand(), 0, a));
	}

	@Test
	void gooseSubscriberCreateRecordsReplaceAndDelete() throws Exception {
		GoSubArgs a = new GoSubArgs(); // GoSubCreateDialog.createGooseArgs
		a.setDeviceName("LD0");
		a.setGooseName("/LLN0$gsub2");
		a.setDatasetName("DSX"); // the external DsNode picked in the combo box
		a.setAppId(7);
		a.setEthernetNumber(1);
		edit(new Arguments(a.getLength(), Subcodes61850.SUBCODE_GS_SUB_CREATE, 0, a));
		// The reload uses the short name, and the node comes back with the LD0 prefix.
		GoSubNode g = reloadGoSub(a.getGooseName());
		assertEquals("LD0/LLN0$gsub2", g.getAddress());
		assertEquals(7, g.getAppId());

		device.setMaxReply(60); // a subscriber's records now come in several replies
		// The record text has the form "external path[FC],local path".
		record(Subcodes61850.SUBC_ADDR_GOSUB_CFG, g, "EXT/GGIO1.Ind1.stVal[ST],/GGIO1.Ind1.stVal");
		record(Subcodes61850.SUBC_ADDR_GOSUB_CFG, g, "EXT/GGIO1.Ind2.stVal[ST],/GGIO1.Ind2.stVal");
		g = reloadGoSub(g.getAddress());
		// Three attributes come before the records, plus one per added record.
		assertEquals(3 + 2, g.getAttributesSize());
		// A record maps its external path to its local path.
		assertEquals("/GGIO1.Ind2.stVal", g.getAttributeValueByName("EXT/GGIO1.Ind2.stVal"));

		var rec = g.getAttributeAt(3); // gs-sub-del-rec on the first record
		// The removal text is rebuilt from the stored record in the same "path[FC],value" form
		// used to add it.
		record(Subcodes61850.SUBC_REMR_GOSUB_CFG, g, rec.getPath() + "[" + rec.getFunctionalConstraint() + "]," + rec.getValue());
		g = reloadGoSub(g.getAddress());
		assertEquals(3 + 1, g.getAttributesSize());
		assertNull(g.getAttributeValueByName("EXT/GGIO1.Ind1.stVal"));

		// No device name is set here; the full stored address serves as the goose name.
		a = new GoSubArgs(); // GoSubEditDialog.createGooseArgs
		a.setGooseName(g.getAddress());
		a.setDatasetName(g.getDatasetName());
		a.setAppId(8);
		a.setEthernetNumber(0);
		edit(new Arguments(a.getLength(), Subcodes61850.SUBCODE_GS_SUB_REPLACE, 0, a));
		g = reloadGoSub(g.getAddress());
		assertEquals(8, g.getAppId());
		// Replacing the subscriber's settings leaves its remaining record in place.
		assertEquals(3 + 1, g.getAttributesSize());

		delete(g, Subcodes61850.SUBCODE_GS_SUB_DELETE, 1);
		assertNull(find(goSubs(), "LD0/LLN0$gsub2"));
		// One subscriber remains after the delete, so the device started with one.
		assertEquals(1, goSubs().size());
	}

	/**
	 * Searches depth-first for the first JTree inside the component tree and returns null when
	 * there is none. A matching child is searched twice, once to test and once to return.
	 */
	private static JTree tree(Component c) {
		if (c instanceof JTree)
			return (JTree) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (tree(k) != null)
					return tree(k);
		return null;
	}

	@Test
	void importedIcdRunIntoTheDevice(@TempDir Path dir) throws Exception {
		// the ICD of the ICDUtils tests with a GOOSE APPID above 0x7FFF
		Path icd = dir.resolve("device.icd");
		// Copies the classpath test.icd into a temporary file, with the text replacement applied
		// to the APPID value.
		Files.writeString(icd, Files.readString(Path.of(getClass().getResource("/test.icd").toURI())).replace(">0A01<", ">8001<"));
		// The imported nodes are checked against this tree, which is built from the device's
		// current contents.
		DefaultMutableTreeNode config = explorerTree();
		DefaultMutableTreeNode imported = ICDUtils.importICD(icd.toString(), config);
		IEImporter importer = new IEImporter(config, imported, new Action[] { null, null });
		// The selection is made on the JTree inside the importer, because getArgumentsForSelection
		// works from that selection.
		JTree t = tree(importer);
		t.setSelectionPath(new TreePath(((DefaultMutableTreeNode) imported.getChildAt(0)).getPath())); // the whole device

		Vector<Arguments> args = importer.getArgumentsForSelection(); // IEC61850Explorer.importNode
		// The expected count works out to 9. Each request is replayed through edit(), so every
		// reply must be a valid edit result.
		assertEquals(1 + 2 * 2 + 2 + 2, args.size());
		for (Arguments a : args)
			edit(a);

		// The imported dataset keeps the ICD's device-prefixed address and is stored as external.
		assertTrue(find(datasets(), "ST450LD0/LLN0$DS1").isExternal());
		ReportNode urcb = find(reports(REPORT), "LD0/LLN0$urcb01");
		assertEquals(5000, urcb.getIntgPd());
		assertEquals(1 + 16, urcb.getTriggers());
		assertEquals(100, find(reports(REPORT), "LD0/LLN0$brcb01").getBufTm());
		GoPubNode pub = find(goPubs(), "LD0/LLN0$gcb01");
		assertEquals("GOOSE1", pub.getGoId());
		// The APPID above 0x7FFF comes back unchanged on both the publisher and the subscriber.
		assertEquals(0x8001, pub.getAppId());
		GoSubNode sub = find(goSubs(), "LD0/LLN0$gcb01");
		assertEquals("ST450LD0/LLN0$DS1", sub.getDatasetName());
		assertEquals(0x8001, sub.getAppId());
	}
}
