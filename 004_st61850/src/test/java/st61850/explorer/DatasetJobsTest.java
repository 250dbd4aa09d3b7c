/*
 * Tests dataset editing on the local device. Requests are built as DsImpArgs, sent through edit(),
 * and checked by reading datasets() back and comparing member lists written as "path[FC]".
 * Internal datasets are addressed in short form, "/LLN0$...", while external ones use the full
 * "EXT/..." address. The helpers that remove a member or delete a dataset first look the dataset
 * up in a freshly built explorerTree().
 */
package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import st61850.gui.DsVar;
import st61850.gui.Utils61850;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DstItem;
import st61850.gui.nodes.Node61850;
import st61850.protocol.Arguments;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DsImpArgs;

/** Dataset create, replace, delete, add and remove variable: internal and external. */
class DatasetJobsTest extends StandInTest {

	/**
	 * Builds one request holding at most one member; with a null var the request carries only the
	 * dataset name.
	 */
	private static Arguments ds(Subcodes61850 code, int option, String name, DataAttributeType type, String var) {
		DsImpArgs a = new DsImpArgs(name);
		if (var != null)
			a.addVar(type, var);
		return new Arguments(a.getLength(), code, option, a);
	}

	/** DsCreateDialog.packPackets: create (or replace) without members, then one DS_ADD_VAR per member. */
	private void createOrReplace(Subcodes61850 code, String name, String... paths) throws Exception {
		// The config tree is read once and used to look up every member path.
		ConfigNode mip = configTree();
		// The first request, create or replace, carries no members, so a replace empties the
		// dataset before the adds.
		edit(ds(code, 1, name, null, null));
		for (int i = 0; i < paths.length; i++) {
			// The loop index becomes the DstItem index, so members keep the order of paths.
			DstItem var = new DstItem(node(mip, paths[i]), i);
			// The member is the node path followed by its FC in brackets; "LD0/MMXU1.TotW.mag.f"
			// reads back with "[MX]".
			edit(ds(Subcodes61850.SUBCODE_DS_ADD_VAR, 1, name, var.getNode().getDataAttributeType(),
					var.getNodePath() + "[" + var.getNode().getFunctionalConstraint() + "]"));
		}
	}

	private static List<String> members(DsNode ds) {
		// Members are listed in stored order, each written as "path[FC]", matching the form the
		// requests use.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ds.getVarSize(); i++)
			l.add(ds.getVarAt(i).getPath() + "[" + ds.getVarAt(i).getFunctionalConstraint() + "]");
		return l;
	}

	/** DatasetProcessor.delete: the short address for an internal dataset, the full one for an external. */
	private void delete(DsNode ds) throws Exception {
		// A null from dsIsUsed means no block in a freshly built explorer tree uses this dataset,
		// which the delete requires.
		assertNull(Utils61850.dsIsUsed(ds, explorerTree()));
		String ph = ds.isExternal() ? ds.getAddress() : ds.getShortAddress();
		// The length is the address length plus 3, with option 1.
		edit(new Arguments(ph.length() + 1 + 2, Subcodes61850.SUBCODE_DS_DELETE, 1, ph));
	}

	/** DatasetProcessor.deleteVar on the first member under the dataset's tree node. */
	private void removeFirstVar(DefaultMutableTreeNode dsNode, boolean external) {
		// The first tree child under the dataset node is taken as the member to remove.
		DsNode po = (DsNode) dsNode.getUserObject();
		Node61850 no = (Node61850) ((DefaultMutableTreeNode) dsNode.getChildAt(0)).getUserObject();
		// For an internal dataset the device name is stripped: "LD0/LLN0$DS3" becomes "/LLN0$DS3".
		String ph = po.isExternal() ? po.getAddress() : po.getAddress().replace(po.getDeviceName(), "");
		// The member is given by full path for external datasets and short path for internal ones,
		// with its FC appended.
		String vr = (external ? no.getPath() : no.getShortPath()) + "[" + no.getFunctionalConstraint() + "]";
		// The length covers both strings: the address plus 3 and the member plus 1.
		edit(new Arguments(ph.length() + 1 + 2 + (vr.length() + 1), Subcodes61850.SUBCODE_DS_REM_VAR, 1, ph, vr));
	}

	/**
	 * A depth-first search for the tree node whose DsNode has this address; returns null when none
	 * matches.
	 */
	private DefaultMutableTreeNode treeNode(DefaultMutableTreeNode n, String address) {
		if (n.getUserObject() instanceof DsNode && ((DsNode) n.getUserObject()).getAddress().equals(address))
			return n;
		for (int i = 0; i < n.getChildCount(); i++) {
			DefaultMutableTreeNode f = treeNode((DefaultMutableTreeNode) n.getChildAt(i), address);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	void internalCreateAddRemoveVariableAndDelete() throws Exception {
		createOrReplace(Subcodes61850.SUBCODE_DS_CREATE, "/LLN0$DS3", "LD0/MMXU1.TotW.mag.f", "LD0/GGIO1.Ind1.stVal");
		DsNode ds3 = find(datasets(), "LD0/LLN0$DS3");
		assertEquals(List.of("LD0/MMXU1.TotW.mag.f[MX]", "LD0/GGIO1.Ind1.stVal[ST]"), members(ds3));

		// DsAddVarDialog: "/" + parent + "$" + name and the picked signal, option 0
		DstItem var = new DstItem(node(configTree(), "LD0/GGIO1.Ind2.stVal"), 0);
		// A single add with option 0 on the "/parent$name" address appends after the two existing
		// members.
		edit(ds(Subcodes61850.SUBCODE_DS_ADD_VAR, 0, "/" + ds3.getParentName() + "$" + ds3.getName(),
				var.getNode().getDataAttributeType(), var.getNodePath() + "[" + var.getNode().getFunctionalConstraint() + "]"));
		assertEquals(3, find(datasets(), "LD0/LLN0$DS3").getVarSize());

		removeFirstVar(treeNode(explorerTree(), "LD0/LLN0$DS3"), false);
		// Removing the first member keeps the order of the rest.
		assertEquals(List.of("LD0/GGIO1.Ind1.stVal[ST]", "LD0/GGIO1.Ind2.stVal[ST]"), members(find(datasets(), "LD0/LLN0$DS3")));

		delete(find(datasets(), "LD0/LLN0$DS3"));
		assertNull(find(datasets(), "LD0/LLN0$DS3"));
	}

	@Test
	void internalReplace() throws Exception {
		// The device starts with DS2 holding three members; after the replace only the one member
		// added remains.
		assertEquals(3, find(datasets(), "LD0/LLN0$DS2").getVarSize());
		createOrReplace(Subcodes61850.SUBCODE_DS_REPLACE, "/LLN0$DS2", "LD0/MMXU1.Hz.mag.f");
		assertEquals(List.of("LD0/MMXU1.Hz.mag.f[MX]"), members(find(datasets(), "LD0/LLN0$DS2")));
	}

	/** DsVarInputDialog: device prefix, signal, FC and type. */
	private static DsVar extVar(String signal) {
		// The getName() of this object is the prefixed signal, which reads back as "EXT/...".
		DsVar v = new DsVar("EXT/", signal);
		v.setFc(FunctionalConstraint.ST);
		v.setDa(DataAttributeType.BOOLEAN);
		return v;
	}

	@Test
	void externalCreateAddRemoveVariableReplaceAndDelete() throws Exception {
		// DsExtCreateDialog.packPackets: one DS_CREATE with every member while under 240 bytes
		DsImpArgs a = new DsImpArgs("EXT/LLN0$DSY");
		for (String s : new String[] { "GGIO1.Ind1.stVal", "GGIO1.Ind2.stVal" })
			a.addVar(extVar(s).getDa(), extVar(s).getName());
		edit(new Arguments(a.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 1, a));
		DsNode dsy = find(datasets(), "EXT/LLN0$DSY");
		assertNotNull(dsy);
		assertEquals(List.of("EXT/GGIO1.Ind1.stVal[ST]", "EXT/GGIO1.Ind2.stVal[ST]"), members(dsy));

		// addVar, external branch
		edit(ds(Subcodes61850.SUBCODE_DS_ADD_VAR, 0, dsy.getAddress(), DataAttributeType.BOOLEAN, extVar("GGIO2.Ind1.stVal").getName()));
		assertEquals(3, find(datasets(), "EXT/LLN0$DSY").getVarSize());

		removeFirstVar(treeNode(explorerTree(), "EXT/LLN0$DSY"), true);
		assertEquals(List.of("EXT/GGIO1.Ind2.stVal[ST]", "EXT/GGIO2.Ind1.stVal[ST]"), members(find(datasets(), "EXT/LLN0$DSY")));

		// dse-replace: DsExtCreateDialog on the existing dataset sends DS_CREATE with the new list
		a = new DsImpArgs("EXT/LLN0$DSY");
		a.addVar(DataAttributeType.BOOLEAN, extVar("GGIO3.Ind1.stVal").getName());
		edit(new Arguments(a.getLength(), Subcodes61850.SUBCODE_DS_CREATE, 1, a));
		assertEquals(List.of("EXT/GGIO3.Ind1.stVal[ST]"), members(find(datasets(), "EXT/LLN0$DSY")));

		delete(find(datasets(), "EXT/LLN0$DSY"));
		assertNull(find(datasets(), "EXT/LLN0$DSY"));
	}
}
