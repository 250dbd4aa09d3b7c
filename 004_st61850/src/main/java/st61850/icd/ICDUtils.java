/*
 * Imports and exports SCL files for a device tree. Import parses a file with ICDParser and marks
 * members, data sets, reports and GOOSE valid by looking their paths up in the device tree. Export
 * walks the children of the logical device node once. The walk builds each LN element with its
 * data sets, reports and GOOSE controls, collects GSE addresses for the Communication section, and
 * gathers DO, DA and enumeration types in insertion-ordered collections. write then prints the
 * whole file and closes the writer. ICD and IID output differ only in the IED name and the access
 * point IP address.
 */
package st61850.icd;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.openmuc.openiec61850.SclParseException;

import st.utils.common.IoUtils;

import st61850.gui.Utils61850;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.imp.DeviceNodeImp;
import st61850.gui.nodes.imp.DsMemberNodeImp;
import st61850.gui.nodes.imp.DsNodeImp;
import st61850.gui.nodes.imp.GooseNodeImp;
import st61850.gui.nodes.imp.RptNodeImp;
import st61850.icd.enums.Beh;
import st61850.icd.enums.CBOpCap;
import st61850.icd.enums.CtlModel;
import st61850.icd.enums.Health;
import st61850.icd.enums.Mod;
import st61850.icd.enums.OrCat;
import st61850.icd.enums.PhsId;
import st61850.icd.enums.PhsRef;
import st61850.icd.enums.SeqT;
import st61850.protocol.DataAttributeType;
import st61850.protocol.ModelNodeType;
import st61850.protocol.OptFields;
import st61850.protocol.TrgOps;
import st61850.utils.ST61850Utils;

/**
 * SCL files and the device tree: import of an SCL file as a tree checked against the device tree,
 * and export of the device tree as ICD (IED "TEMPLATE") and IID (IED named by the device type, with
 * its IP address). Values are not written, only the structure, data sets, reports and GOOSE.
 */
public class ICDUtils {

	private static final Logger LOG = Logger.getLogger(ICDUtils.class);

	/**
	 * IED name of ICD output, used in the Header, ConnectedAP and IED elements alike.
	 */
	private static final String ICD_IED_NAME = "TEMPLATE";
	/**
	 * Access point name, written in both ConnectedAP and AccessPoint, which must agree.
	 */
	private static final String AP_NAME = "S1";

	/**
	 * Its ConfigNode name becomes ldInst in LDevice, FCDA and GSE, and its children are walked as
	 * logical nodes.
	 */
	private final DefaultMutableTreeNode deviceNode;
	private final String deviceType;
	private final String ip;

	/**
	 * deviceNode is the logical device node of the device tree (its ConfigNode LD).
	 */
	public ICDUtils(DefaultMutableTreeNode deviceNode, String deviceType, String ip) {
		this.deviceNode = deviceNode;
		this.deviceType = deviceType;
		this.ip = ip;
	}

	/**
	 * Asks for an SCL file and returns its tree, or null when cancelled or unreadable.
	 */
	public static DefaultMutableTreeNode importICD(Component parent, DefaultMutableTreeNode configRoot) {
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setFileFilter(new FileNameExtensionFilter("SCL (icd, cid, iid, scd)", "icd", "cid", "iid", "scd"));
		// A cancelled chooser yields null without reading anything.
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		try {
			// Only SclParseException is caught here; any other exception reaches the caller.
			return importICD(chooser.getSelectedFile().getPath(), configRoot);
		} catch (SclParseException e) {
			LOG.error("Can't read SCL file " + chooser.getSelectedFile(), e);
			JOptionPane.showMessageDialog(parent, "<html>Ошибка чтения файла SCL<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * The tree of ICDParser.parse with every data set member marked existing when the device tree
	 * under configRoot has its path, a data set valid when all its members exist, and a report or
	 * GOOSE valid when its data set is.
	 */
	public static DefaultMutableTreeNode importICD(String fileName, DefaultMutableTreeNode configRoot) throws SclParseException {
		DefaultMutableTreeNode root = ICDParser.parse(fileName);
		for (int i = 0; i < root.getChildCount(); i++) {
			DeviceNodeImp dev = (DeviceNodeImp) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
			// Data sets are checked first because report and GOOSE validity is read back from them
			// through isValid.
			for (DsNodeImp ds : dev.getDatasets()) {
				ds.setValid(exist(ds.getMembers(), configRoot));
			}
			for (RptNodeImp r : dev.getUreports()) {
				// A report whose data set address matches no data set of the same device is marked
				// invalid.
				r.setValid(isValid(dev, r.getDatSet()));
			}
			for (RptNodeImp r : dev.getBreports()) {
				r.setValid(isValid(dev, r.getDatSet()));
			}
			for (GooseNodeImp g : dev.getGoosePub()) {
				g.setValid(isValid(dev, g.getDataset()));
			}
		}
		return root;
	}

	private static boolean exist(Vector<DsMemberNodeImp> members, DefaultMutableTreeNode configRoot) {
		// An empty member list counts as all existing.
		boolean all = true;
		for (DsMemberNodeImp m : members) {
			m.setExists(Utils61850.lookupPath(configRoot, m.getPath(), true) != null);
			// Nested members get their own flags, but only this level's flags make up the result.
			exist(m.getMembers(), configRoot);
			all &= m.isExists();
		}
		return all;
	}

	private static boolean isValid(DeviceNodeImp dev, String dsAddress) {
		for (DsNodeImp ds : dev.getDatasets()) {
			// The first data set with a matching address decides.
			if (ds.getAddress().equals(dsAddress)) {
				return ds.isValid();
			}
		}
		return false;
	}

	public void exportICD() {
		// showSave gives null when the user cancels, and then nothing is written.
		PrintWriter pr = IoUtils.showSave(null, "Файл ICD", "icd", ST61850Utils.getIcon("xml-export.png"));
		if (pr != null) {
			exportICD(pr);
		}
	}

	public void exportIID() {
		PrintWriter pr = IoUtils.showSave(null, "Файл IID", "iid", ST61850Utils.getIcon("xml-export.png"));
		if (pr != null) {
			exportIID(pr);
		}
	}

	public void exportICD(PrintWriter pr) {
		// Passing a null address leaves the Address element out of ICD output.
		write(pr, ICD_IED_NAME, null);
	}

	public void exportIID(PrintWriter pr) {
		write(pr, deviceType, ip);
	}

	/**
	 * Writes and closes the SCL file; address, when not null, is the IP of the access point.
	 */
	private void write(PrintWriter pr, String iedName, String address) {
		String ldInst = ((ConfigNode) deviceNode.getUserObject()).getName();
		// Linked maps keep types in first-seen tree order, and keying by lnClass makes all LNs of
		// one class share a single LNodeType. For example, XCBR1 and XCBR2 both use the "XCBR"
		// type.
		Map<String, LnNodeType> lnTypes = new LinkedHashMap<>();
		Map<String, DoType> doTypes = new LinkedHashMap<>();
		Map<String, DaType> daTypes = new LinkedHashMap<>();
		Set<String> enumIds = new LinkedHashSet<>();
		// LN and GSE text is gathered in one pass because GSE entries go into Communication, which
		// is printed before the IED section.
		StringBuilder lns = new StringBuilder();
		StringBuilder gses = new StringBuilder();
		for (int i = 0; i < deviceNode.getChildCount(); i++) {
			DefaultMutableTreeNode ln = (DefaultMutableTreeNode) deviceNode.getChildAt(i);
			// Only ConfigNode children of logical node type become LN elements.
			if (!(ln.getUserObject() instanceof ConfigNode)
					|| ((ConfigNode) ln.getUserObject()).getModelNodeType() != ModelNodeType.LogicalNodeModelType) {
				continue;
			}
			String[] id = splitLn(((ConfigNode) ln.getUserObject()).getName());
			boolean ln0 = id[1].equals("LLN0");
			LnNodeType type = lnTypes.computeIfAbsent(id[1], LnNodeType::new);
			StringBuilder content = new StringBuilder();
			for (int j = 0; j < ln.getChildCount(); j++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) ln.getChildAt(j);
				Object o = c.getUserObject();
				if (o instanceof ConfigNode && ((ConfigNode) o).getModelNodeType() == ModelNodeType.DataObjectModelType) {
					DoType d = new DoType(c);
					// A shared type gets a data object only once per name, and its DO list is null
					// until the first add.
					if (type.getDoTypes() == null || type.getDoTypes().stream().noneMatch(t -> t.getName().equals(d.getName()))) {
						type.addDoType(d);
					}
					// Types are collected even when the data object was already present;
					// putIfAbsent keeps the first entry.
					collect(d, doTypes, daTypes, enumIds);
				} else if (o instanceof DsNode) {
					content.append(dataSet((DsNode) o, ldInst));
				} else if (o instanceof ReportNode && ((ReportNode) o).getReportType() != ReportNode.REPORT_LOG) {
					content.append(report((ReportNode) o));
				} else if (ln0 && o instanceof GoPubNode) {
					content.append(gseControl((GoPubNode) o));
					gses.append(gse((GoPubNode) o, ldInst));
				}
			}
			String tag = ln0 ? "LN0" : "LN";
			// LN0 gets no prefix attribute. "Q0XCBR1" is written as prefix "Q0", lnClass "XCBR",
			// inst "1".
			lns.append("\t\t\t\t\t<").append(tag).append(ln0 ? "" : " prefix=\"" + id[0] + "\"").append(" lnClass=\"").append(id[1])
					.append("\" inst=\"").append(id[2]).append("\" lnType=\"").append(type.getId()).append("\">\n")
					.append(content).append("\t\t\t\t\t</").append(tag).append(">\n");
		}

		pr.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		pr.println("<SCL xmlns=\"http://www.iec.ch/61850/2003/SCL\" version=\"2007\" revision=\"B\">");
		pr.println("\t<Header id=\"" + iedName + "\" nameStructure=\"IEDName\"/>");
		pr.println("\t<Communication>\n\t\t<SubNetwork name=\"W1\" type=\"8-MMS\">");
		pr.println("\t\t\t<ConnectedAP iedName=\"" + iedName + "\" apName=\"" + AP_NAME + "\">");
		if (address != null) {
			pr.println("\t\t\t\t<Address><P type=\"IP\">" + address + "</P></Address>");
		}
		pr.print(gses);
		pr.println("\t\t\t</ConnectedAP>\n\t\t</SubNetwork>\n\t</Communication>");
		pr.println("\t<IED name=\"" + iedName + "\" type=\"" + deviceType + "\">");
		pr.println("\t\t<AccessPoint name=\"" + AP_NAME + "\">\n\t\t\t<Server>\n\t\t\t\t<Authentication/>");
		pr.println("\t\t\t\t<LDevice inst=\"" + ldInst + "\">");
		pr.print(lns);
		pr.println("\t\t\t\t</LDevice>\n\t\t\t</Server>\n\t\t</AccessPoint>\n\t</IED>");
		pr.println("\t<DataTypeTemplates>");
		// toXmlString opens the LNodeType element; its DOs follow and the closing tag is printed
		// below.
		for (LnNodeType t : lnTypes.values()) {
			pr.println("\t\t" + t.toXmlString());
			if (t.getDoTypes() != null) {
				for (DoType d : t.getDoTypes()) {
					pr.println("\t\t\t" + d.toXmlString());
				}
			}
			pr.println("\t\t</LNodeType>");
		}
		for (DoType d : doTypes.values()) {
			pr.println(d.toDoTypeXmlString("\t\t"));
		}
		for (DaType d : daTypes.values()) {
			pr.println(d.toXmlDATypeString("\t\t"));
		}
		String s = "\t\t";
		// These nine enumerations are always written in full, used or not.
		pr.print(Beh.toEnumType(s) + CBOpCap.toEnumType(s) + CtlModel.toEnumType(s) + Health.toEnumType(s) + Mod.toEnumType(s)
				+ OrCat.toEnumType(s) + PhsId.toEnumType(s) + PhsRef.toEnumType(s) + SeqT.toEnumType(s));
		// enumerations named after their attribute (e.g. STVAL) have no values the tree could tell
		enumIds.removeAll(List.of(Beh.getEnumId(), CBOpCap.getEnumId(), CtlModel.getEnumId(), Health.getEnumId(), Mod.getEnumId(),
				OrCat.getEnumId(), PhsId.getEnumId(), PhsRef.getEnumId(), SeqT.getEnumId()));
		// Every other enumerated type used by the tree gets an EnumType with no values.
		for (String e : enumIds) {
			pr.println(s + "<EnumType id=\"" + e + "\"/>");
		}
		pr.println("\t</DataTypeTemplates>\n</SCL>");
		// The writer is closed here, so callers must not use it afterwards.
		pr.close();
	}

	/**
	 * Adds the type of a data object, of its sub-objects and of their composite attributes, and
	 * notes the enumerations they use.
	 */
	private static void collect(DoType d, Map<String, DoType> doTypes, Map<String, DaType> daTypes, Set<String> enumIds) {
		// Covers the data object and one level of its sub-objects; deeper sub-objects are not
		// walked here.
		Vector<DoType> all = new Vector<>();
		all.add(d);
		if (d.getDoTypes() != null) {
			all.addAll(d.getDoTypes());
		}
		for (DoType t : all) {
			// Keyed by type id, so the first object seen with an id supplies its definition.
			doTypes.putIfAbsent(t.getType(), t);
			if (t.getDaTypes() != null) {
				for (DaType a : t.getDaTypes()) {
					// Composite attributes become DA types and enumerated ones add their enum id;
					// other basic types add nothing.
					if (a.isComposite()) {
						daTypes.putIfAbsent(a.getType(), a);
					} else if (a.getBType() == DataAttributeType.ENUMERATED) {
						enumIds.add(a.getType());
					}
				}
			}
		}
	}

	/**
	 * "LLN0" gives {"", "LLN0", ""}; otherwise the trailing digits are the instance, the four
	 * characters before them the class and the rest the prefix: "Q0XCBR1" gives {"Q0", "XCBR", "1"}.
	 */
	private static String[] splitLn(String name) {
		if (name.equals("LLN0")) {
			return new String[] { "", "LLN0", "" };
		}
		int i = name.length();
		// Strips trailing digits: for "Q0XCBR1", i stops at 6.
		while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
			i--;
		}
		// The max guards names with fewer than four characters before the digits. "AB1" gives {"",
		// "AB", "1"}.
		int c = Math.max(0, i - 4);
		return new String[] { name.substring(0, c), name.substring(c, i), name.substring(i) };
	}

	/**
	 * Members are paths like "LD0/GGIO1.Ind1.stVal": the first name after the LN is the data
	 * object, the rest the attribute.
	 */
	private static String dataSet(DsNode ds, String ldInst) {
		StringBuilder sb = new StringBuilder("\t\t\t\t\t\t<DataSet name=\"" + ds.getName() + "\">\n");
		for (int i = 0; i < ds.getVarSize(); i++) {
			DsValueNode v = ds.getVarAt(i);
			// Drops everything up to the first '/' and splits into at most three parts, so the
			// attribute keeps its dots. "LD0/MMXU1.TotW.mag.f" gives doName "TotW" and daName
			// "mag.f"; a path with no attribute writes no daName.
			String[] ref = v.getPath().substring(v.getPath().indexOf('/') + 1).split("\\.", 3);
			String[] ln = splitLn(ref[0]);
			// ldInst comes from the exported device, not from the member path.
			sb.append("\t\t\t\t\t\t\t<FCDA ldInst=\"").append(ldInst).append("\" prefix=\"").append(ln[0]).append("\" lnClass=\"").append(ln[1])
					.append("\" lnInst=\"").append(ln[2]).append("\" doName=\"").append(ref[1])
					.append(ref.length > 2 ? "\" daName=\"" + ref[2] : "").append("\" fc=\"").append(v.getFunctionalConstraint()).append("\"/>\n");
		}
		return sb.append("\t\t\t\t\t\t</DataSet>\n").toString();
	}

	private static String report(ReportNode r) {
		int trg = r.getTriggers();
		int opt = r.getOptions();
		// rptID and datSet are left out when null. buffered is true only for REPORT_BUF.
		return "\t\t\t\t\t\t<ReportControl name=\"" + r.getName() + "\"" + attr("rptID", r._getstr(ReportNode.RP_BP_RPT_ID))
				+ attr("datSet", r.getDatasetShortName()) + " confRev=\"" + r.getConfRef() + "\" buffered=\""
				+ (r.getReportType() == ReportNode.REPORT_BUF) + "\" bufTime=\"" + r.getBufTm() + "\" intgPd=\"" + r.getIntgPd() + "\">\n"
				+ "\t\t\t\t\t\t\t<TrgOps" + flag("dchg", trg, TrgOps.TRG_OPT_DATA_CHANGED.getValue()) + flag("qchg", trg, TrgOps.TRG_OPT_QUALITY_CHANGED.getValue())
				+ flag("dupd", trg, TrgOps.TRG_OPT_DATA_UPDATE.getValue()) + flag("period", trg, TrgOps.TRG_OPT_INTEGRITY.getValue())
				+ flag("gi", trg, TrgOps.TRG_OPT_GI.getValue()) + "/>\n"
				+ "\t\t\t\t\t\t\t<OptFields" + flag("seqNum", opt, OptFields.RPT_OPT_SEQ_NUM.getValue())
				+ flag("timeStamp", opt, OptFields.RPT_OPT_TIME_STAMP.getValue()) + flag("reasonCode", opt, OptFields.RPT_OPT_REASON_FOR_INCLUSION.getValue())
				+ flag("dataSet", opt, OptFields.RPT_OPT_DATA_SET.getValue()) + flag("dataRef", opt, OptFields.RPT_OPT_DATA_REFERENCE.getValue())
				+ flag("bufOvfl", opt, OptFields.RPT_OPT_BUFFER_OVERFLOW.getValue()) + flag("entryID", opt, OptFields.RPT_OPT_ENTRY_ID.getValue())
				+ flag("configRef", opt, OptFields.RPT_OPT_CONF_REV.getValue()) + "/>\n"
				+ "\t\t\t\t\t\t\t<RptEnabled max=\"1\"/>\n\t\t\t\t\t\t</ReportControl>\n";
	}

	private static String gseControl(GoPubNode g) {
		// appID here takes getGoId, while the numeric APPID goes into the GSE address.
		return "\t\t\t\t\t\t<GSEControl name=\"" + g.getName() + "\"" + attr("datSet", g.getDatasetShortName()) + " confRev=\"" + g.getConfRev()
				+ "\"" + attr("appID", g.getGoId()) + " fixedOffs=\"" + g.isFixedOffset() + "\" type=\"GOOSE\"/>\n";
	}

	private static String gse(GoPubNode g, String ldInst) {
		return "\t\t\t\t<GSE ldInst=\"" + ldInst + "\" cbName=\"" + g.getName() + "\">\n\t\t\t\t\t<Address>\n"
				+ (g.getMac() != null ? "\t\t\t\t\t\t<P type=\"MAC-Address\">" + g.getMac('-') + "</P>\n" : "")
				+ "\t\t\t\t\t\t<P type=\"APPID\">" + String.format("%04X", g.getAppId()) + "</P>\n"
				+ "\t\t\t\t\t\t<P type=\"VLAN-ID\">" + String.format("%03X", g.getVID()) + "</P>\n"
				+ "\t\t\t\t\t\t<P type=\"VLAN-PRIORITY\">" + g.getPriority() + "</P>\n\t\t\t\t\t</Address>\n"
				+ "\t\t\t\t\t<MinTime unit=\"s\" multiplier=\"m\">" + g.getMinTime() + "</MinTime>\n"
				+ "\t\t\t\t\t<MaxTime unit=\"s\" multiplier=\"m\">" + g.getMaxTime() + "</MaxTime>\n\t\t\t\t</GSE>\n";
	}

	private static String attr(String name, String value) {
		// A null value drops the whole attribute, name included.
		return value != null ? " " + name + "=\"" + value + "\"" : "";
	}

	private static String flag(String name, int mask, int bit) {
		// The flag is always written, even when false.
		return " " + name + "=\"" + ((mask & bit) != 0) + "\"";
	}
}
