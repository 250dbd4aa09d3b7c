/*
 * Models an SCL data object type, read from a Swing tree whose children become nested DoType
 * objects or DaType attributes, and writes it as DO, SDO or DOType XML text. The tree constructor
 * derives an instance stem from the name and reads all children first. It then names the type by
 * the stem plus the subtree's node count, so the id depends on the whole subtree being built.
 * Flattening helpers collect nested objects or attributes for callers that write out every
 * referenced type.
 */
package st61850.icd;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import st61850.gui.nodes.Node61850;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public class DoType {

	private final String name;
	private String type;
	private final String inst;
	private String cdc;
	private String description;
	private Vector<DaType> daTypes;
	private Vector<DoType> doTypes;
	private FunctionalConstraint fc;

	public DoType(String name, String cdc, String description) {
		this.name = name;
		this.cdc = cdc;
		this.description = description;
		this.inst = toInst(name);
	}

	/**
	 * Flattens nested data objects: direct children first, then each child's descendants; null
	 * when there are none.
	 */
	public Vector<DoType> getDoTypes() {
		if (doTypes != null) {
			Vector<DoType> v = new Vector<>();
			v.addAll(doTypes);
			for (DoType d : doTypes) {
				Vector<DoType> vo = d.getDoTypes();
				if (vo != null) {
					v.addAll(vo);
				}
			}
			return v;
		}
		return null;
	}

	/**
	 * Counts this node plus every nested data object subtree and attribute subtree.
	 */
	public int getNodeCount() {
		int count = 1;
		if (doTypes != null) {
			for (DoType d : doTypes) {
				count += d.getNodeCount();
			}
		}
		if (daTypes != null) {
			for (DaType d : daTypes) {
				count += d.getNodeCount();
			}
		}
		return count;
	}

	/**
	 * Includes only this object's attributes and their nested ones, not those under nested data
	 * objects.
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
	 * Strips the trailing run of digits: for "Ind12" the loop collects "2", then inserts "1" in
	 * front to give "12", and the result is "Ind". A name with no trailing digits, or an empty
	 * one, comes back as is.
	 */
	private String toInst(String name) {
		StringBuilder dig = null;
		for (int i = name.length() - 1; i >= 0 && Character.isDigit(name.charAt(i)); i--) {
			if (dig == null) {
				dig = new StringBuilder();
				dig.append(name.charAt(i));
			} else {
				dig.insert(0, name.charAt(i));
			}
		}
		if (dig != null) {
			return name.replace(dig.toString(), "");
		}
		return name;
	}

	public FunctionalConstraint getFc() {
		return fc;
	}

	public DoType(DefaultMutableTreeNode node) {
		Node61850 cfg = (Node61850) node.getUserObject();
		this.name = cfg.getName();
		this.cdc = "NONE";
		this.description = "";
		this.inst = toInst(name);
		// Provisional type so the field is set while children are read; replaced once the node
		// count is known.
		this.type = inst;
		fc = cfg.getFunctionalConstraint();
		// Children of any other model node type are skipped.
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			cfg = (Node61850) child.getUserObject();
			if (cfg.getModelNodeType() == ModelNodeType.DataObjectModelType) {
				DoType t = new DoType(child);
				if (doTypes == null) {
					doTypes = new Vector<>();
				}
				doTypes.addElement(t);

			} else if (cfg.getModelNodeType() == ModelNodeType.DataAttributeModelType) {
				if (daTypes == null) {
					daTypes = new Vector<>();
				}
				daTypes.addElement(new DaType(child));
			}
		}
		// For example, "Pos" with three leaf attributes counts 1 + 3 and so becomes "Pos4".
		this.type = inst + getNodeCount();
	}

	public void addDaType(DaType daType) {
		if (daTypes == null) {
			daTypes = new Vector<>();
		}
		// DaType does not override equals, so this skips only an instance that was already added.
		if (!daTypes.contains(daType)) {
			daTypes.addElement(daType);
		}
	}

	/**
	 * Returns the attribute at the given index; null when out of range.
	 */
	public DaType getDaTypeAt(int index) {
		if (daTypes != null && index < daTypes.size() && index >= 0) {
			return daTypes.elementAt(index);
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(
				"\t<DO name=\"" + name + "\" type=\"" + type + "\" cdc=\"" + cdc + "\" desc=\"" + description + "\">");
		if (doTypes != null) {
			for (DoType d : doTypes) {
				sb.append("\n\t\t").append(d);
			}
		}
		if (daTypes != null) {
			for (DaType d : daTypes) {
				sb.append("\n\t\t").append(d);
			}
		}
		return sb.toString();
	}

	/**
	 * Nested objects are written as SDO references by type id and attributes as DA lines, each one
	 * tab deeper than shift.
	 */
	public String toDoTypeXmlString(String shift) {
		StringBuilder sb = new StringBuilder(
				shift + "<DOType id=\"" + type + "\" cdc=\"" + cdc + "\" desc=\"" + description + "\">");
		if (doTypes != null) {
			for (DoType d : doTypes) {
				sb.append("\n").append(shift).append("\t").append(d.toSdoXmlString());
			}
		}
		if (daTypes != null) {
			for (DaType d : daTypes) {
				sb.append("\n").append(shift).append("\t").append(d.toDaString());
			}
		}
		sb.append("\n").append(shift).append("</DOType>");
		return sb.toString();
	}

	public String toSdoXmlString() {
		return "<SDO name=\"" + name + "\" type=\"" + type + "\"/>";
	}

	public String toXmlString() {
		return "<DO name=\"" + name + "\" type=\"" + type + "\" desc=\"" + description + "\"/>";
	}

	public void setCdc(String cdc) {
		this.cdc = cdc;
	}

	public void setDsp(String dsp) {
		this.description = dsp;
	}

	public String getName() {
		return name;
	}

	public String getInst() {
		return inst;
	}

	public String getType() {
		return type;
	}

	public String getCdc() {
		return cdc;
	}

	public String getDescription() {
		return description;
	}

}
