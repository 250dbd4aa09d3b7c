/*
 * Describes one dataset member taken from an openiec61850 ModelNode and stores its naming,
 * functional constraint, basic type and value text as they are at construction. Members can nest
 * through addMember, and the exists flag is left for callers to set. The fc, type and value are
 * read according to whether the node is a BasicDataAttribute, an FcDataObject or something else.
 */
package st61850.gui.nodes.imp;

import org.openmuc.openiec61850.BasicDataAttribute;
import org.openmuc.openiec61850.FcDataObject;
import org.openmuc.openiec61850.ModelNode;
import org.openmuc.openiec61850.ObjectReference;

import java.util.Vector;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public class DsMemberNodeImp {

	private final String value;
	private final FunctionalConstraint fc;
	private final String deviceName;
	private final String parentName;
	private final String name;
	private final String address;
	private final String path;
	private final DataAttributeType daType;
	/**
	 * False until setExists is called.
	 */
	private boolean exists;
	private final ModelNodeType mdtype;
	private final Vector<DsMemberNodeImp> members = new Vector<>();
	/**
	 * Joins the reference components from index 1 onward with "." and skips index 0. Components
	 * [X, A, B, C] give path "/A.B.C", address "/A$B$C" and parentName "A"; the device name comes
	 * from the DeviceNodeImp instead.
	 */
	public DsMemberNodeImp(ModelNode node, DeviceNodeImp device) {
		final ObjectReference or = node.getReference();
		this.deviceName = device.getName();
		this.parentName = or.get(1);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < or.size(); i++) {
			if (i != 1)
				sb.append(".");
			sb.append(or.get(i));
		}
		this.fc = toFc(node);
		this.daType = toDa(node);
		this.path = "/" + sb.toString();
		this.address = path.replace(".", "$");
		this.value = toValue(node);
		this.name = or.getName();
		// Every member reports itself as a data attribute, even when it was built from an
		// FcDataObject.
		this.mdtype = ModelNodeType.DataAttributeModelType;
	}
	
	public void addMember(DsMemberNodeImp child){
		if(!members.contains(child)){
			members.addElement(child);
		}
	}
	public int getMembersCount(){
		return members.size();
	}
	
	public DsMemberNodeImp getMemberAt(int index){
		return members.elementAt(index);
	}

	public Vector<DsMemberNodeImp> getMembers() {
		return members;
	}
	
	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	/**
	 * Get the Value as a String .
	 * 
	 * @param node the ModelNode
	 * @return the String value
	 */
	private static String toValue(final Object node) {
		// Only a BasicDataAttribute has a value; every other node kind gets an empty string.
		String v = ""; //$NON-NLS-1$
		if (node instanceof BasicDataAttribute) {
			v = ((BasicDataAttribute) node).getValueString();
		}
		return v;
	}

	/**
	 * BasicDataAttribute and FcDataObject carry their own fc; any other node falls back to parsing
	 * its toString text.
	 */
	private static FunctionalConstraint toFc(final Object node) {
		if (node instanceof BasicDataAttribute) {
			return FunctionalConstraint.toConstraint(((BasicDataAttribute) node).getFc().toString());
		} else if (node instanceof FcDataObject) {
			return FunctionalConstraint.toConstraint(((FcDataObject) node).getFc().toString());
		}
		return FunctionalConstraint.toConstraint(node.toString());
	}

	/**
	 * An FcDataObject has no basic type, so it is marked UNK.
	 */
	private static DataAttributeType toDa(final Object node) {
		if (node instanceof BasicDataAttribute) {
			return DataAttributeType.toType(((BasicDataAttribute) node).getBasicType());
		} else if (node instanceof FcDataObject) {
			return DataAttributeType.UNK;
		}
		return DataAttributeType.toType(node.toString());
	}


	@SuppressWarnings("nls")
	@Override
	public String toString() {
		return path;
	}


	/**
	 * @return the fc
	 */
	public FunctionalConstraint getFunctionalConstraint() {
		return fc;
	}


	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}


	/**
	 * @return the parentName
	 */
	public String getParentName() {
		return parentName;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Removes every occurrence of the device name from the address. The address is built without
	 * it, so this changes the text only where the name appears inside a component.
	 */
	public String getShortAddress(){
		return getAddress().replace(getDeviceName(), "");
	}
	
	public String getShortPath(){
		return getPath().replace(getDeviceName(), "");
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}



	/**
	 * Path with the fc appended in brackets: path "/A.B" with fc text "MX" gives "/A.B[MX]".
	 */
	public String getLongName() {
		return getPath() + "[" + getFunctionalConstraint() + "]";
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	
	public String getFunctionalConstraintName() {
		return getFunctionalConstraint().toString();
	}

	public String getModelNodeTypeName() {
		return getModelNodeType().toString();
	}

	public String getDataAttributeTypeName() {
		return getDataAttributeType().toString();
	}
	public ModelNodeType getModelNodeType() {
		return mdtype;
	}

	public DataAttributeType getDataAttributeType() {
		return daType;
	}
	
	
	
	
}
