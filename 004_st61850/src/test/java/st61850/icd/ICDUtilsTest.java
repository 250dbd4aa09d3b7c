/*
 * Tests ICD import and ICD/IID export. deviceTree builds a small device model by hand, and
 * importICD checks the file's dataset members and control blocks against it. Each imported
 * dataset, report and GOOSE block is marked valid only when every member exists in the model. A
 * second test drops Ind2 from the model so that one member is missing. A third test builds a
 * dataset, a report and a GOOSE publisher as explorer nodes, exports ICD and IID files, and
 * imports both back.
 */
package st61850.icd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st61850.gui.Utils61850;
import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.RootNode;
import st61850.gui.nodes.imp.DeviceNodeImp;
import st61850.gui.nodes.imp.DsMemberNodeImp;
import st61850.gui.nodes.imp.DsNodeImp;
import st61850.gui.nodes.imp.GooseNodeImp;
import st61850.gui.nodes.imp.RptNodeImp;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.MmsType;
import st61850.protocol.ModelNodeType;
import st61850.protocol.data.DataAttributes;

class ICDUtilsTest {

	/**
	 * Resolved once from the classpath and shared by the import tests.
	 */
	private static final String ICD = new File(ICDUtilsTest.class.getResource("/test.icd").getPath()).getPath();

	@Test
	void importShowsDatasetReportsAndGooseCheckedAgainstTheDevice() throws Exception {
		// With Ind2 present, every member named in the file exists in the device model.
		DefaultMutableTreeNode root = ICDUtils.importICD(ICD, deviceTree(true));

		DefaultMutableTreeNode device = (DefaultMutableTreeNode) root.getChildAt(0);
		DeviceNodeImp dev = (DeviceNodeImp) device.getUserObject();
		assertEquals("ST450LD0", dev.getName());
		DsNodeImp ds = dev.getDatasets().get(0);
		assertEquals("/LLN0$DS1", ds.getAddress());
		// Members come back in short, dotted form. The first is a whole data object, which the
		// next line shows expands to its three attributes; the second is a single attribute.
		assertEquals(List.of("/GGIO1.Ind1", "/GGIO1.Ind2.stVal"), names(ds.getMembers()));
		assertEquals(List.of("/GGIO1.Ind1.stVal", "/GGIO1.Ind1.q", "/GGIO1.Ind1.t"), names(ds.getMembers().get(0).getMembers()));
		assertTrue(ds.isValid());
		assertTrue(ds.getMembers().get(1).isExists());

		RptNodeImp urcb = dev.getUreports().get(0);
		assertEquals("urpt", urcb.getRptID());
		assertEquals("/LLN0$DS1", urcb.getDatSet());
		// The options read back as 1 + 2 + 8 and the triggers as 1 + 16.
		assertEquals(1 + 2 + 8, urcb.getOptFlds());
		assertEquals(1 + 16, urcb.getTrgOps());
		assertEquals(5000, urcb.getIntgPd());
		assertTrue(urcb.isValid());
		assertTrue(dev.getBreports().get(0).isBuffered());
		assertEquals(100, dev.getBreports().get(0).getBufTm());

		GooseNodeImp go = dev.getGoosePub().get(0);
		assertEquals("/LLN0$gcb01", go.getAddress());
		assertEquals("/LLN0$DS1", go.getDataset());
		assertEquals("GOOSE1", go.getAppIdString());
		// 0x0A01 is 2561 in decimal, the number the tree leaf below shows.
		assertEquals(0x0A01, go.getAppId());
		assertEquals(12, go.getVlanId());
		assertEquals(4, go.getVlanPriority());
		assertArrayEquals(new int[] { 1, 0x0C, 0xCD, 1, 0, 5 }, go.getMacAddr());
		assertTrue(go.isValid());
		// The fourth child of the device node is taken, and its first child is the GOOSE block
		// whose leaves are listed.
		DefaultMutableTreeNode goNode = (DefaultMutableTreeNode) device.getChildAt(3).getChildAt(0);
		List<String> goLeaves = new ArrayList<>();
		for (int i = 0; i < goNode.getChildCount(); i++) {
			goLeaves.add(goNode.getChildAt(i).toString());
		}
		// The leaf texts show APPID in decimal and the MAC as dash-separated hex; the message
		// prints every leaf on failure.
		assertTrue(goLeaves.containsAll(List.of("APPID: 2561", "VLAN_ID: 12", "MAC-Address: 01-0C-CD-01-00-05")), goLeaves.toString());
	}

	@Test
	void importMarksWhatTheDeviceLacks() throws Exception {
		DefaultMutableTreeNode root = ICDUtils.importICD(ICD, deviceTree(false));

		DeviceNodeImp dev = (DeviceNodeImp) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject();
		DsNodeImp ds = dev.getDatasets().get(0);
		assertTrue(ds.getMembers().get(0).isExists());
		// Ind2.stVal is absent from the model, so this member is marked missing.
		assertFalse(ds.getMembers().get(1).isExists());
		// One missing member makes the dataset invalid, and the report and GOOSE block that use
		// DS1 are invalid as well.
		assertFalse(ds.isValid());
		assertFalse(dev.getUreports().get(0).isValid());
		assertFalse(dev.getGoosePub().get(0).isValid());
	}

	@Test
	void exportedIcdAndIidReadBack(@TempDir Path dir) throws Exception {
		DefaultMutableTreeNode root = deviceTree(true);
		DefaultMutableTreeNode mip = (DefaultMutableTreeNode) root.getChildAt(0);
		DsNode ds = new DsNode("LD0/LLN0$DS1", 2, false, "LD0");
		// The member paths use '$' separators with the FC and read back after export as
		// "/GGIO1.Ind1" and "/GGIO1.Ind2.stVal".
		ds.addVar(new DsValueNode("LD0/GGIO1$ST$Ind1", 0, "", "", DataAttributeType.NONE.ordinal(), false));
		ds.addVar(new DsValueNode("LD0/GGIO1$ST$Ind2$stVal", 1, "", "", DataAttributeType.BOOLEAN.ordinal(), false));
		Utils61850.attachDatasetsToParent(mip, new Vector<>(List.of(ds)));
		ReportNode rp = new ReportNode("LD0/LLN0$urcb01", ReportNode.REPORT_NBUF, false, 6);
		rp.addAttribute(new AttributeNode("urcb01", "RptID", FunctionalConstraint.RP, MmsType.MMS_VISIBLE_STRING, "urpt"));
		rp.addAttribute(new AttributeNode("urcb01", "DatSet", FunctionalConstraint.RP, MmsType.MMS_VISIBLE_STRING, "LD0/LLN0$DS1"));
		rp.addAttribute(new AttributeNode("urcb01", "ConfRev", FunctionalConstraint.RP, MmsType.MMS_UNSIGNED, "1"));
		// These bit strings read back as options 1 + 2 + 8 and triggers 1 + 16.
		rp.addAttribute(new AttributeNode("urcb01", "OptFlds", FunctionalConstraint.RP, MmsType.MMS_BIT_STRING, "0110100000"));
		rp.addAttribute(new AttributeNode("urcb01", "TrgOps", FunctionalConstraint.RP, MmsType.MMS_BIT_STRING, "010001"));
		rp.addAttribute(new AttributeNode("urcb01", "IntgPd", FunctionalConstraint.RP, MmsType.MMS_UNSIGNED, "5000"));
		GoPubNode gp = new GoPubNode("LD0/LLN0$gcb01", 0, 4, 1000, 2, 8);
		gp.addAttribute(new AttributeNode("gcb01", "GoID", FunctionalConstraint.GO, MmsType.MMS_VISIBLE_STRING, "GOOSE1"));
		gp.addAttribute(new AttributeNode("gcb01", "DatSet", FunctionalConstraint.GO, MmsType.MMS_VISIBLE_STRING, "LD0/LLN0$DS1"));
		gp.addAttribute(new AttributeNode("gcb01", "ConfRev", FunctionalConstraint.GO, MmsType.MMS_UNSIGNED, "3"));
		gp.addAttribute(new AttributeNode("gcb01", "Addr", FunctionalConstraint.GO, MmsType.MMS_OCTET_STRING, "010CCD010005"));
		// 2561 is the decimal form of 0x0A01, the same APPID as in test.icd.
		gp.addAttribute(new AttributeNode("gcb01", "APPID", FunctionalConstraint.GO, MmsType.MMS_UNSIGNED, "2561"));
		gp.addAttribute(new AttributeNode("gcb01", "VID", FunctionalConstraint.GO, MmsType.MMS_UNSIGNED, "12"));
		gp.addAttribute(new AttributeNode("gcb01", "PRIORITY", FunctionalConstraint.GO, MmsType.MMS_UNSIGNED, "4"));
		Utils61850.attachNodeToParent(mip, new Vector<Node61850>(List.of(rp, gp)));

		// The name and address passed here appear in the IID: the device name and the IP element.
		ICDUtils icd = new ICDUtils(mip, "ST450", "127.0.0.1");
		File icdFile = dir.resolve("out.icd").toFile();
		File iidFile = dir.resolve("out.iid").toFile();
		icd.exportICD(new PrintWriter(icdFile));
		icd.exportIID(new PrintWriter(iidFile));

		DeviceNodeImp dev = (DeviceNodeImp) ((DefaultMutableTreeNode) ICDUtils.importICD(icdFile.getPath(), root).getChildAt(0)).getUserObject();
		// The exported ICD names its device TEMPLATELD0, while the IID below uses the
		// constructor's name followed by LD0.
		assertEquals("TEMPLATELD0", dev.getName());
		assertEquals(List.of("/GGIO1.Ind1", "/GGIO1.Ind2.stVal"), names(dev.getDatasets().get(0).getMembers()));
		assertTrue(dev.getDatasets().get(0).isValid());
		RptNodeImp urcb = dev.getUreports().get(0);
		assertEquals("/LLN0$urcb01", urcb.getAddress());
		assertEquals("urpt", urcb.getRptID());
		assertEquals(1 + 2 + 8, urcb.getOptFlds());
		assertEquals(1 + 16, urcb.getTrgOps());
		assertEquals(5000, urcb.getIntgPd());
		GooseNodeImp go = dev.getGoosePub().get(0);
		assertEquals("/LLN0$DS1", go.getDataset());
		assertEquals(2561, go.getAppId());
		assertEquals(12, go.getVlanId());
		assertArrayEquals(new int[] { 1, 0x0C, 0xCD, 1, 0, 5 }, go.getMacAddr());

		DeviceNodeImp iid = (DeviceNodeImp) ((DefaultMutableTreeNode) ICDUtils.importICD(iidFile.getPath(), root).getChildAt(0)).getUserObject();
		assertEquals("ST450LD0", iid.getName());
		assertEquals(1, iid.getGoosePub().size());
		// The address given to the constructor is written as an IP element.
		assertTrue(Files.readString(iidFile.toPath()).contains("<P type=\"IP\">127.0.0.1</P>"));
	}

	/**
	 * The device tree as the explorer builds it: LD0 with LLN0.Mod and GGIO1.Ind1 (and Ind2 when
	 * asked), each an SPS of stVal, q and t.
	 */
	private static DefaultMutableTreeNode deviceTree(boolean withInd2) {
		// Levels count down the tree from 1 at the logical device, and each helper call places a
		// child one level below its parent.
		ConfigNode ld = new ConfigNode(ModelNodeType.LogicalDeviceModelType, true, "LD0", 1);
		ConfigNode mod = node(node(ld, ModelNodeType.LogicalNodeModelType, "LLN0"), ModelNodeType.DataObjectModelType, "Mod");
		attribute(mod, "stVal", FunctionalConstraint.ST, DataAttributeType.ENUMERATED);
		attribute(mod, "ctlModel", FunctionalConstraint.CF, DataAttributeType.ENUMERATED);
		ConfigNode ggio = node(ld, ModelNodeType.LogicalNodeModelType, "GGIO1");
		// Ind2 is built only when asked for, which lets a test leave one dataset member missing.
		for (String name : withInd2 ? new String[] { "Ind1", "Ind2" } : new String[] { "Ind1" }) {
			ConfigNode ind = node(ggio, ModelNodeType.DataObjectModelType, name);
			attribute(ind, "stVal", FunctionalConstraint.ST, DataAttributeType.BOOLEAN);
			attribute(ind, "q", FunctionalConstraint.ST, DataAttributeType.QUALITY);
			attribute(ind, "t", FunctionalConstraint.ST, DataAttributeType.TIMESTAMP);
		}
		// The functional constraints are adjusted before createConfigTree, in the same order as
		// StandInTest.explorerTree.
		Utils61850.adjustFunctionalConstraint(ld);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootNode("IEC61850 Config"));
		DefaultMutableTreeNode mip = new DefaultMutableTreeNode(ld);
		root.add(mip);
		Utils61850.createConfigTree(mip, ld);
		return root;
	}

	/**
	 * Creates a child one level below its parent and links it to that parent.
	 */
	private static ConfigNode node(ConfigNode parent, ModelNodeType type, String name) {
		ConfigNode n = new ConfigNode(type, true, name, parent.getLevel() + 1);
		n.setParent(parent);
		return n;
	}

	private static void attribute(ConfigNode parent, String name, FunctionalConstraint fc, DataAttributeType type) {
		ConfigNode n = new ConfigNode(ModelNodeType.DataAttributeModelType, false, name, parent.getLevel() + 1);
		// The attribute's FC code and type ordinal go into DataAttributes; the remaining arguments
		// are left at zero and empty.
		n.setDataAttributes(new DataAttributes(fc.getCode(), type.ordinal(), 0, 0, 0, ""));
		n.setParent(parent);
	}

	/**
	 * The member paths are listed in stored order.
	 */
	private static List<String> names(Vector<DsMemberNodeImp> members) {
		List<String> l = new ArrayList<>();
		members.forEach(m -> l.add(m.getPath()));
		return l;
	}
}
