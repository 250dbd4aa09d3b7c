/*
 * Models an SCL data attribute type built from a Swing tree of Node61850 entries, and writes it
 * out as DA, BDA or DAType XML text. The tree constructor recurses over child nodes, so a
 * composite attribute holds its subattributes as nested DaType objects, while a leaf holds only
 * its basic type and constraint. Counting and flattening walk that same nesting, and
 * toXmlDATypeString emits a DAType whose id is the type that the composite's own DA line refers
 * to.
 */
package st61850.icd;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import st61850.gui.nodes.Node61850;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public class DaType {

	private String name;
	private String type;
	private DataAttributeType bType;
	private FunctionalConstraint fc;
	private String description;
	private Vector<DaType> daTypes;

	public DaType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Sets fields only for DataAttributeModelType nodes; any other node leaves every field null,
	 * and description is never set here.
	 */
	public DaType(DefaultMutableTreeNode node) {
		Node61850 cfg = (Node61850) node.getUserObject();
		if (cfg.getModelNodeType() == ModelNodeType.DataAttributeModelType) {
			if (node.isLeaf()) {
				this.name = cfg.getName();
				this.bType = cfg.getDataAttributeType();
				this.fc = cfg.getFunctionalConstraint();
				// Only ENUMERATED leaves get a type, the upper-cased name; other leaves stay
				// untyped, so their XML leaves out the type attribute.
				if (cfg.getDataAttributeType() == DataAttributeType.ENUMERATED) {
					this.type = cfg.getName().toUpperCase();
				} else {
					this.type = null;
				}
			} else {
				this.name = cfg.getName();
				this.bType = cfg.getDataAttributeType();
				// The type is the parent tree node's string form joined to this name by an
				// underscore, and it becomes the DAType id written by toXmlDATypeString.
				this.type = node.getParent() + "_" + cfg.getName();
				this.fc = cfg.getFunctionalConstraint();
				this.daTypes = new Vector<>();
				for (int i = 0; i < node.getChildCount(); i++) {
					daTypes.addElement(new DaType((DefaultMutableTreeNode) node.getChildAt(i)));
				}
			}
		}
	}

	/**
	 * Counts the nodes of the subtree: this node plus the node count of all children.
	 */
	public int getNodeCount() {
		int count = 1;
		if (daTypes != null) {
			for (DaType d : daTypes) {
				count += d.getNodeCount();
			}
		}
		return count;
	}

	/**
	 * Flattens the subtree: all direct children first, then each child's descendants in turn;
	 * returns null for a leaf.
	 */
	public Vector<DaType> getDaTypes() {
		if (daTypes != null) {
			Vector<DaType> v = new Vector<>();
			v.addAll(daTypes);
			for (DaType d : daTypes) {
				Vector<DaType> vo = d.getDaTypes();
				if (vo != null) {
					v.addAll(vo);
				}
			}
			return v;
		}
		return null;
	}

	/**
	 * True when children exist.
	 */
	public boolean isComposite() {
		return (daTypes != null && !daTypes.isEmpty());
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public DataAttributeType getBType() {
		return bType;
	}

	public FunctionalConstraint getFc() {
		return fc;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return toDaString();
	}

	public String toDaString() {
		if (type != null) {
			return "<DA name=\"" + name + "\" bType=\"" + bType + "\" type=\"" + type + "\" fc=\"" + fc + "\"/>";
		} else {
			return "<DA name=\"" + name + "\" bType=\"" + bType + "\" fc=\"" + fc + "\"/>";
		}
	}

	public String toBdaString() {
		if (type != null) {
			return "<BDA name=\"" + name + "\" bType=\"" + bType + "\" type=\"" + type + "\"/>";
		} else {
			return "<BDA name=\"" + name + "\" bType=\"" + bType + "\"/>";
		}
	}

	public String toXmlDATypeString(String shift) {
		StringBuilder sb = new StringBuilder();
		// Leaves produce an empty string, since only composites define a DAType.
		if (daTypes != null) {
			sb.append(shift).append("<DAType id=\"").append(type).append("\">").append("\n");
			for (DaType d : daTypes) {
				sb.append(shift).append("\t").append(d.toBdaString()).append("\n");
			}
			sb.append(shift).append("</DAType>");
		}
		return sb.toString();
	}
}
