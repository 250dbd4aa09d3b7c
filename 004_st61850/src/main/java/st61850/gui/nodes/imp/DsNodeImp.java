/*
 * Represents one dataset of a device. It derives the parent and name from the DataSet reference
 * string and collects DsMemberNodeImp entries added later through addMember; the valid flag is for
 * callers to set.
 */
package st61850.gui.nodes.imp;

import org.openmuc.openiec61850.DataSet;

import java.util.Vector;

import st61850.protocol.ModelNodeType;

public class DsNodeImp {

	private Vector<DsMemberNodeImp> values;
	private final String deviceName;
	private final String parentName;
	private final String name;
	private boolean valid;
	private final String address;
	public DsNodeImp(DataSet d, DeviceNodeImp device) {
		this.deviceName = device.getName();
		// The text after the first "/" is split at its first ".". "LD0/LLN0.DS1" gives parentName
		// "LLN0", name "DS1" and address "/LLN0$DS1"; without a dot, parentName is empty.
		String foo = d.getReferenceStr();
		int idx = foo.indexOf("/");
		if(idx!=-1){
			foo = foo.substring(idx+1);
		}
		idx = foo.indexOf(".");
		if(idx!=-1){
			this.parentName = foo.substring(0, idx);
			this.name = foo.substring(idx+1);
		}
		else {
			this.parentName = "";
			this.name = foo;
		}
		// Sized for the DataSet's member count but starts empty; members come only from addMember,
		// deduplicated by equals.
		this.values = new Vector<>(d.getMembers().size());
		// Any further dots in the name also become "$".
		this.address = ("/"+this.parentName + "$" + this.name).replace(".", "$");
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @param valid the valid to set
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Vector<DsMemberNodeImp> getMembers(){
		return values;
	}
	
	/**
	 * @return the short address
	 */
	@Override
	public String toString(){
		return getShortAddress();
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
	 * @return the address without the device name
	 */
	public String getShortAddress() {
		// Removes every occurrence of the device name from the address.
		return getAddress().replace(getDeviceName(), "");
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	
	public void addMember(DsMemberNodeImp member){
		if(values!=null && !values.contains(member)){
			values.addElement(member);
		}
	}

	public DsMemberNodeImp getMemberAt(int index){
		return values!=null ? values.elementAt(index) : null;
	}
	
	public int getMembersCount(){
		return values!=null ? values.size() : 0;
	}
	
	
	public String getModelNodeTypeName() {
		return getModelNodeType().toString();
	}

	
	public ModelNodeType getModelNodeType() {
		return ModelNodeType.DataSetModelType;
	}
	
}
