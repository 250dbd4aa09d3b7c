/*
 * Gives the root of a device tree a label, and answers the rest of Node61850 with fixed values.
 * The name is set once in the constructor. The device type, model, serial and IP address are set
 * later and only change the label built by toString. Path, address and value methods return empty
 * strings. The type getters return NONE or RootModelType, and the node has no attributes.
 */
package st61850.gui.nodes;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

/**
 * User object of a tree root: the label shows the name followed by the device type, model, serial
 * and IP address that are set (null ones are left out).
 */
public class RootNode implements Node61850{

	private final String name;
	private String serial;
	private String model;
	private String ipAddress;
	private String deviceType;

	public RootNode(String name){
		this.name = name;
	}

	public void setSerial(String serial){
		this.serial = serial;
	}

	public void setModel(String model){
		this.model = model;
	}

	public void setIpAddress(String ipAddress){
		this.ipAddress = ipAddress;
	}

	public void setDeviceType(String deviceType){
		this.deviceType = deviceType;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// Label parts are taken in this order: device type, model, serial with an "s/n " prefix,
		// then IP address. Example: name "Dev", model "M" and serial "5" give "Dev [M, s/n 5]".
		for (String s : new String[] {deviceType, model, serial != null ? "s/n " + serial : null, ipAddress}) {
			if (s != null) {
				// A separator goes only between parts that were set, so no leading comma appears.
				sb.append(sb.length() == 0 ? "" : ", ").append(s);
			}
		}
		// With nothing set, the label is just the name, without brackets.
		return sb.length() == 0 ? name : name + " [" + sb + "]";
	}

	@Override
	public boolean isReadOnly(){
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDeviceName() {
		return "";
	}

	@Override
	public String getParentName(){
		return "";
	}

	@Override
	public String getPath(){
		return "";
	}

	@Override
	public String getShortPath(){
		return "";
	}

	@Override
	public String getAddress(){
		return "";
	}

	@Override
	public String getShortAddress(){
		return "";
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public String getFunctionalConstraintName(){
		// The three name getters print the fixed constants returned by the type getters below.
		return getFunctionalConstraint().toString();
	}

	@Override
	public String getModelNodeTypeName(){
		return getModelNodeType().toString();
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
		return ModelNodeType.RootModelType;
	}

	@Override
	public DataAttributeType getDataAttributeType() {
		return DataAttributeType.NONE;
	}

	@Override
	public AttributeNode getAttributeAt(int index){
		// The size is 0, so index loops over attributes never reach this null.
		return null;
	}

	@Override
	public int getAttributesSize(){
		return 0;
	}
}
