/*
 * Groups arbitrary member objects under one device for the tree, tagged with one of the GROUP_OF_
 * kinds. Members are untyped and deduplicated by equals, and both the parent name and the device
 * name are read from the parent device.
 */
package st61850.gui.nodes.imp;

import java.util.Vector;

import st61850.protocol.ModelNodeType;

public class GroupNodeImp {

	public static final int GROUP_OF_DATASETS = 0;
	public static final int GROUP_OF_BREPORTS = 1;
	public static final int GROUP_OF_UREPORTS = 2;
	public static final int GROUP_OF_GOOSE= 3;
	private final String name;
	private final int groupType;
	private final DeviceNodeImp parent;
	/**
	 * Untyped, so one class serves every group kind; nothing checks members against groupType.
	 */
	private final Vector<Object> members = new Vector<>();
	public GroupNodeImp(int groupType,String name,  DeviceNodeImp parent) {
		this.name = name;
		this.parent = parent;
		this.groupType = groupType;
	}
	
	public Object getMemberAt(int index){
		return members.elementAt(index);
	}

	public Vector<Object> getMembers() {
		return members;
	}

	public int getMembersCount(){
		return members.size();
	}
	
	public void addMember(Object mem) {
		if(!members.contains(mem)){
			members.addElement(mem);
		}
	}
	
	
	
	
	public int getGroupType() {
		return groupType;
	}

	public DeviceNodeImp getParent() {
		return parent;
	}
	
	
	/**
	 * Same as getDeviceName; a null parent makes both throw.
	 */
	public String getParentName(){
		return parent.getName();
	}
	
	public String getDeviceName(){
		return parent.getName();
	}
	
	public ModelNodeType getModelNodeType() {
		return ModelNodeType.GroupModelType;
	}
	
	@Override
	public String toString(){
		return getName();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
}
