/*
 * Represents a logical device as a read-only root with a name and an external flag. Path and
 * address are the name plus "/", and the node has no value, constraint, attributes or parent.
 */
package st61850.gui.nodes;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public class DeviceNode implements Node61850{
	
	private final String name;
	private final boolean external;
	
	public DeviceNode(String name){
		this(name, false);
	}
	
	/**
	 * Stores external as given; the one-argument constructor passes false.
	 */
	public DeviceNode(String name, boolean external){
		this.name = name;
		this.external = external;
	}

	@Override
	public boolean isReadOnly(){
		return true;
	}
	
	public boolean isExternal(){
		return external;
	}
	
	@Override
	public String toString(){
		return getName();
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath(){
		return name + "/";
	}
	
	/**
	 * Unlike the other node types, the short path keeps the device name.
	 */
	@Override
	public String getShortPath(){
		return getPath();
	}
	
	@Override
	public String getAddress(){
		return name + "/";
	}
	
	/**
	 * Removing the device name from "LD1/" leaves "/".
	 */
	@Override
	public String getShortAddress(){
		return getAddress().replace(getDeviceName(), "");
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public String getFunctionalConstraintName(){
		return getFunctionalConstraint().toString();
	}
	
	@Override
	public String getModelNodeTypeName(){
		return ModelNodeType.LogicalDeviceModelType.toString();
	}
	
	@Override
	public String getDataAttributeTypeName(){
		return getDataAttributeType().toString();
	}

	@Override
	public FunctionalConstraint getFunctionalConstraint() {
		return FunctionalConstraint.NONE;
	}

	@Override
	public ModelNodeType getModelNodeType() {
		return ModelNodeType.LogicalDeviceModelType;
	}

	@Override
	public DataAttributeType getDataAttributeType() {
		return DataAttributeType.NONE;
	}

	@Override
	public String getParentName(){
		return "";
	}
	
	@Override
	public AttributeNode getAttributeAt(int index){
		return null;
	}
	
	@Override
	public int getAttributesSize(){
		return 0;
	}

	@Override
	public String getDeviceName() {
		return name;
	}
	
}
