/*
 * Wraps one BasicDataAttribute for display. The name is fixed at construction, while value and
 * type are read from the attribute on every call; toString shows "name: value".
 */
package st61850.gui.nodes.imp;

import org.openmuc.openiec61850.BasicDataAttribute;

import st61850.protocol.DataAttributeType;

public class RptAttNodeImp {
	private final String name;
	private final BasicDataAttribute attribute;
	public RptAttNodeImp(BasicDataAttribute attribute) {
		this.name = attribute.getName();
		this.attribute = attribute;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		return name  + ": "+attribute.getValueString(); //$NON-NLS-1$
	}
	
	public String getValue(){
		return attribute.getValueString();
	}
	public String getDataAttributeTypeName(){
		return getDataAttributeType().toString();
	}
	
	
	public DataAttributeType getDataAttributeType(){
		// Converted anew on each call from the attribute's basic type.
		return DataAttributeType.toType(attribute.getBasicType());
	}
}
