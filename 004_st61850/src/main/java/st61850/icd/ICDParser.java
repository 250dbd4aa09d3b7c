/*
 * Turns an SCL file into a Swing tree for the GUI, with one node per logical device. Under each
 * device, datasets, unbuffered reports, buffered reports and GOOSE control blocks get their own
 * group nodes. The parser yields collections for the whole model, so each builder skips read-only
 * items and keeps only those whose reference starts with the device's name. A builder returns null
 * when nothing matches, so empty groups are left out. While building tree nodes, each builder also
 * registers the same wrappers with the DeviceNodeImp and its GroupNodeImp, which keeps the device
 * object and the tree in step. A second parse overload only prints the device structure to
 * standard output.
 */
package st61850.icd;

import org.openmuc.openiec61850.BasicDataAttribute;
import org.openmuc.openiec61850.Brcb;
import org.openmuc.openiec61850.DataSet;
import org.openmuc.openiec61850.FcDataObject;
import iec61850.Goose;
import iec61850.Fork;
import iec61850.Gse;
import org.openmuc.openiec61850.ModelNode;
import org.openmuc.openiec61850.Rcb;
import org.openmuc.openiec61850.SclParseException;
import iec61850.SclParser;
import org.openmuc.openiec61850.ServerModel;
import org.openmuc.openiec61850.Urcb;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import st.utils.common.STUtilities;

import st61850.gui.nodes.RootNode;
import st61850.gui.nodes.imp.DeviceNodeImp;
import st61850.gui.nodes.imp.DsMemberNodeImp;
import st61850.gui.nodes.imp.DsNodeImp;
import st61850.gui.nodes.imp.GooseNodeImp;
import st61850.gui.nodes.imp.GroupNodeImp;
import st61850.gui.nodes.imp.RptAttNodeImp;
import st61850.gui.nodes.imp.RptNodeImp;
import st61850.icd.dnd.TransferableTreeNode;

public class ICDParser {

	/**
	 * Runs the printing overload on a fixed file name.
	 */
	public static void main(String[] args) throws IOException, SclParseException {
		STUtilities.setLookAndFeel();
		String fileName = "TU1ST450M2.icd";
		parse(fileName, new PrintWriter("mics.txt"));
	}

	public static DefaultMutableTreeNode parse(String fileName) throws SclParseException {
		List<ServerModel> serverModels = SclParser.parse(fileName);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new RootNode(fileName));
		serverModels.forEach(model -> {
			Collection<DataSet> datasets = model.getDataSets();
			Collection<Urcb> urpt = model.getUrcbs();
			Collection<Brcb> brpt = model.getBrcbs();
			Collection<Goose> gooses = Fork.getGoose(model);
			// Each child of a server model is treated as a logical device, and its name is the
			// prefix used to filter datasets, reports and GOOSE blocks.
			model.getChildren().forEach(ld -> {
				DeviceNodeImp deviceNode = new DeviceNodeImp(ld.getName());
				TransferableTreeNode de, node;
				root.add(de = new TransferableTreeNode(deviceNode));
				node = createDatasetsNode(deviceNode, ld.getName(), datasets);
				if (node != null) {
					de.add(node);
				}
				node = createRptNode(deviceNode, ld.getName(), urpt, false);
				if (node != null) {
					de.add(node);
				}
				node = createRptNode(deviceNode, ld.getName(), brpt, true);
				if (node != null) {
					de.add(node);
				}
				node = createGooseNode(deviceNode, ld.getName(), gooses);
				if (node != null) {
					de.add(node);
				}

			});
		});

		return root;
	}

	/**
	 * Prints each logical device name and, indented, each of its children with the size of its
	 * reference; always returns 1.
	 */
	public static int parse(String fileName, PrintWriter pr) throws SclParseException {
		List<ServerModel> serverModels = SclParser.parse(fileName);

		serverModels.forEach(model -> {
			for (final ModelNode ld : model.getChildren()) {
				System.out.println(ld.getName());
				for (final ModelNode ld2 : ld.getChildren()) {
					System.out.println("\t" + ld2.getName() + " " + ld2.getReference().size());
				}
			}

		});

		return 1;
	}

	/**
	 * Keeps the attribute's text from the first occurrence of its name onward and drops whatever
	 * comes before it; if the name does not occur, the full text is kept.
	 */
	private static String supress(BasicDataAttribute da) {
		String a = da.toString();
		String n = da.getName();
		int idx = a.indexOf(n);
		if (idx != -1) {
			a = a.substring(idx);
		}
		return a;
	}

	/**
	 * Serves both report kinds: rpt holds Urcb or Brcb objects, read through their common Rcb
	 * type. The buffered flag picks the group label and whether the device records each report as
	 * buffered or unbuffered.
	 */
	private static TransferableTreeNode createRptNode(DeviceNodeImp parent, String ldName, Collection<?> rpt,
			boolean buffered) {
		TransferableTreeNode dsnode = null;
		GroupNodeImp grp;
		if (buffered) {
			grp = new GroupNodeImp(GroupNodeImp.GROUP_OF_BREPORTS, "BUFFERED REPORTS", parent);
		} else {
			grp = new GroupNodeImp(GroupNodeImp.GROUP_OF_UREPORTS, "UNBUFFERED REPORTS", parent);

		}

		if (rpt.size() > 0) {
			for (Object o : rpt) {
				Rcb d = (Rcb) o;
				// The trailing slash keeps device "LD1" from taking blocks that belong to "LD10".
				if (!Fork.isReadOnly(d) && d.getReference().toString().startsWith(ldName + "/")) {
					if (dsnode == null) {
						dsnode = new TransferableTreeNode(grp);
					}
					RptNodeImp gp = new RptNodeImp(d, parent);
					if (buffered) {
						parent.addBreport(gp);
					} else {
						parent.addUreport(gp);
					}
					grp.addMember(gp);
					TransferableTreeNode n;
					dsnode.add(n = new TransferableTreeNode(gp));
					if (d.getBasicDataAttributes() != null) {
						// Each attribute gets a leaf under the report's tree node and is then
						// added to the report wrapper, in the collection's order.
						d.getBasicDataAttributes().stream().map(a -> {
							n.add(new DefaultMutableTreeNode(new RptAttNodeImp(a)));
							return a;
						}).forEachOrdered(a -> {
							gp.addAttribute(a);
						});
					}
				}

			}
		}
		return dsnode;
	}

	private static TransferableTreeNode createGooseNode(DeviceNodeImp parent, String ldName, Collection<Goose> gooses) {
		TransferableTreeNode dsnode = null;
		GroupNodeImp grp = new GroupNodeImp(GroupNodeImp.GROUP_OF_GOOSE, "GOOSES", parent);
		if (gooses.size() > 0) {
			for (Goose d : gooses) {

				if (!d.isReadOnly() && d.getReference().toString().startsWith(ldName + "/")) {
					if (dsnode == null) {
						dsnode = new TransferableTreeNode(grp);
					}
					GooseNodeImp go = new GooseNodeImp(d, parent);
					parent.addGoosePub(go);
					grp.addMember(go);
					TransferableTreeNode n;
					dsnode.add(n = new TransferableTreeNode(go));
					// Control block values are copied into the wrapper whether or not a GSE
					// address entry exists; the address fields below are set only when one does.
					go.setAppIdString(d.getAppId().getStringValue());
					go.setDataset(d.getDatSet().getStringValue());
					go.setFixedOffs(d.getFixedOffs().getValue());
					go.setConfRev(d.getConfRev().getValue());
					Gse gse = d.getGse();
					if (gse != null) {
						n.add(new DefaultMutableTreeNode("APPID: " + gse.getAppid()));
						n.add(new DefaultMutableTreeNode("VLAN_ID: " + gse.getVlanId()));
						n.add(new DefaultMutableTreeNode("VLAN-PRIORITY: " + gse.getVlanPriority()));
						n.add(new DefaultMutableTreeNode("MAC-Address: " + gse.getMacString()));
						n.add(new DefaultMutableTreeNode("MaxTime: " + gse.getMaxTime()));
						n.add(new DefaultMutableTreeNode("MinTime: " + gse.getMinTime()));
						go.setAppid(gse.getAppid());
						go.setMacAddr(gse.getMac());
						go.setVlanId(gse.getVlanId());
						go.setVlanPriority(gse.getVlanPriority());
					}
					// These four leaves are added for every block, after any GSE leaves.
					n.add(new DefaultMutableTreeNode(supress(d.getAppId())));
					n.add(new DefaultMutableTreeNode(supress(d.getDatSet())));
					n.add(new DefaultMutableTreeNode(supress(d.getFixedOffs())));
					n.add(new DefaultMutableTreeNode(supress(d.getConfRev())));
				}
			}
		}
		return dsnode;
	}

	private static TransferableTreeNode createDatasetsNode(DeviceNodeImp parent, String ldName,
			Collection<DataSet> datasets) {
		TransferableTreeNode dsnode = null;
		GroupNodeImp grp = new GroupNodeImp(GroupNodeImp.GROUP_OF_DATASETS, "DATASETS", parent);
		if (datasets.size() > 0) {
			for (DataSet d : datasets) {
				if (!Fork.isReadOnly(d) && d.getReferenceStr().startsWith(ldName + "/")) {
					if (dsnode == null) {
						dsnode = new TransferableTreeNode(grp);
					}
					DsNodeImp dn = new DsNodeImp(d, parent);
					parent.addDataset(dn);
					grp.addMember(dn);
					TransferableTreeNode n;
					dsnode.add(n = new TransferableTreeNode(dn));
					d.getMembers().forEach(fc -> {
						DsMemberNodeImp dsv = new DsMemberNodeImp(fc, parent);
						dn.addMember(dsv);
						DefaultMutableTreeNode da;
						n.add(da = new TransferableTreeNode(dsv));
						// Exact class match: only members whose class is FcDataObject itself are
						// expanded, so an instance of a subclass would stay a single leaf.
						if (fc.getClass().equals(FcDataObject.class)) {
							extructDo((FcDataObject) fc, da, parent, dsv);
						}
					});
				}
			}
		}
		return dsnode;
	}

	/**
	 * Walks depth first and mirrors each child both as a tree node and as a nested
	 * DsMemberNodeImp, so the member hierarchy matches the displayed one. Null children are
	 * skipped, and a node whose children are null ends the recursion.
	 */
	private static void extructDo(ModelNode fc, DefaultMutableTreeNode p, DeviceNodeImp parent, DsMemberNodeImp dsm) {
		if (fc.getChildren() != null) {
			for (ModelNode da : fc.getChildren()) {
				if (da != null) {
					DsMemberNodeImp dsv = new DsMemberNodeImp(da, parent);
					dsm.addMember(dsv);
					DefaultMutableTreeNode n;
					p.add(n = new TransferableTreeNode(dsv));
					extructDo(da, n, parent, dsv);
				}
			}
		}
	}

}
