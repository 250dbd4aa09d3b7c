/*
 * Represents one node of a device configuration tree decoded from a byte buffer. parseToConfigNode
 * builds a detached node from the wire fields. setParent then links it: it copies the parent's
 * device name, builds path and address from the parent's, and registers the node in the parent's
 * child list, so parents must be linked before their children for the strings to be complete. Data
 * attribute nodes carry a DataAttributes record that supplies their value, functional constraint
 * and attribute type. getConfigArguments builds the request for a config read, keyed by a node's
 * path.
 */
package st61850.gui.nodes;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;

import st61850.gui.NodeParseException;
import st61850.gui.Utils61850;
import st61850.protocol.Arguments;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.DataAttributes;

public class ConfigNode implements Node61850{
	
	private static final Logger log = Logger.getLogger(ConfigNode.class);

	private final String	name;
	private final ModelNodeType type;
	/**
	 * Flag read from the wire; isLeaf and isTerminalNode both return its negation.
	 */
	private final boolean	hasChildren;
	private final int	level;	

	/**
	 * deviceName, path and address are set in the constructor only for logical device nodes; for
	 * others they stay null until setParent.
	 */
	private String deviceName;
	private String path;
	private String parentName;
	private String address;
	private ConfigNode parent;
	private Vector<ConfigNode> children;
	private DataAttributes attr;
	private FunctionalConstraint fc = FunctionalConstraint.NONE;
	
	public ConfigNode(ModelNodeType type, boolean hasChildren, String name, int level){
		this.name = name;
		this.type = type;
		this.hasChildren = hasChildren;
		this.level = level;
		// A logical device is a root: "LD1" gets path and address "LD1/", so its children are
		// appended without another separator.
		if (type == ModelNodeType.LogicalDeviceModelType){
			deviceName = name;
			path = name+"/";
			address = name+"/";
		}
	}
	
	@Override
	public boolean isReadOnly(){
		return true;
	}

	/**
	 * Lazily creates the list and ignores a child already present by equals, so linking the same
	 * node again does not add it twice.
	 */
	private void add(ConfigNode child){
		if (children == null){
			children = new Vector<>();
		}
		if (!children.contains(child)){
			children.addElement(child);
		}
	}
	
	public ConfigNode getChildAt(int index){
		return children != null ? children.elementAt(index) : null;
	}
	
	public Vector<ConfigNode> getChildren(){
		return children;
	}
	
	public int getChildrenCount(){
		return children != null ? children.size() : 0;

	}

	public boolean isRoot(){
		return type == ModelNodeType.LogicalDeviceModelType;
	}

	/**
	 * Builds the strings from the parent, e.g. root "LD1/" with child "LLN0" gives path and
	 * address "LD1/LLN0"; that node's child "Mod" then gets path "LD1/LLN0.Mod" and address
	 * "LD1/LLN0$Mod". A null parent makes the node its own device under its bare name, without the
	 * trailing slash the constructor adds.
	 */
	public void setParent(ConfigNode parent){
		this.parent = parent;
		if (parent != null){
			deviceName = parent.getDeviceName();
			path = parent.getPath() + (parent.isRoot() ? "" : ".") + name;
			address = parent.getAddress() + (parent.isRoot() ? "" : "$") + name;
			this.parentName = parent.getName();
			parent.add(this);
		}else{
			deviceName = name;
			path = name;
			address = name;
			parentName = "";
		}
	}
	
	public ConfigNode getParent(){
		return parent;
	}
	
	/**
	 * With no node, the request holds only the subcode and 1, with size 2; otherwise the path is
	 * added and the size grows by its length, e.g. "LD1/" gives 7.
	 */
	public static Arguments getConfigArguments(ConfigNode d){
		if (d == null){
			return new Arguments(2, Subcodes61850.SUBCODE_CONFIG_VAL, 1);
		}
		String logName = d.getPath();
		return new Arguments(3 + logName.length(), Subcodes61850.SUBCODE_CONFIG_VAL, 1, logName);
	}
	
	/**
	 * Reads, in order, the model type, the children flag and the level as unsigned bytes, then the
	 * name. Only data attribute nodes are followed by an attribute record. Parent, path and
	 * address are left for setParent.
	 */
	public static ConfigNode parseToConfigNode(ByteBuffer b) throws NodeParseException {
		DataAttributes attr = null;
		ModelNodeType type = ModelNodeType.toType(NumberUtils.ubyte(b.get()));
		boolean hasChildren = NumberUtils.ubyte(b.get()) != 0;
		int level = NumberUtils.ubyte(b.get());
		String name = Utils61850.decodeString(b);
		if (type == ModelNodeType.DataAttributeModelType) {
			attr = decodeAttributes(b);
		}
		ConfigNode n = new ConfigNode(type, hasChildren, name, level);
		n.setDataAttributes(attr);
		return n;
	}

	/**
	 * Reads five unsigned bytes and then a string, passed to DataAttributes in read order.
	 */
	private static DataAttributes decodeAttributes(ByteBuffer b) throws NodeParseException {
		return new DataAttributes(NumberUtils.ubyte(b.get()), NumberUtils.ubyte(b.get()), NumberUtils.ubyte(b.get()), NumberUtils.ubyte(b.get()), NumberUtils.ubyte(b.get()), Utils61850.decodeString(b));
	}

	public int getLevel() {
		return level;
	}
	
	@Override
	public String getParentName(){
		return parentName;
	}
	
	public boolean isTerminalNode(){
		return !hasChildren;
	}
	
	@Override
	public String getDeviceName(){
		return deviceName;
	}

	public DataAttributes getDataAttributes() {
		return attr;
	}
	
	public void setDataAttributes(DataAttributes attr) {
		this.attr = attr;
	}
	
	@Override
	public ModelNodeType getModelNodeType(){
		return type;
	}
	
	public boolean isLeaf() {
		return !hasChildren;
	}
	
	public boolean isHasChildren() {
		return hasChildren;
	}
	
	@Override
	public String toString(){
		return getName();
	}
	
	public String toLString(){
		return "ConfigNode{type='" + type + "', children="+getChildrenCount()+", deviceName='" + deviceName + "', name='" + name + "', path='" + path + "', parentName='" + parentName + "', address='" + address + "', hasChildren=" + hasChildren + ", level=" + level + (", attr=["+attr + "]");
	}

	@Override
	public final String getAddress(){
		return address;
	}
	
	/**
	 * Removes every occurrence of the device name, e.g. "LD1/LLN0$Mod" becomes "/LLN0$Mod"; the
	 * device name must already be set by the constructor or setParent.
	 */
	@Override
	public String getShortAddress(){
		return getAddress().replace(getDeviceName(), "");
	}
	
	@Override
	public String getShortPath(){
		return getPath().replace(getDeviceName(), "");
	}
	
	@Override
	public final String getPath(){
		return path;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		if (attr != null){
			return attr.getValue();
		}else{
			return "";
		}
	}

	@Override
	public String getFunctionalConstraintName(){
		return getFunctionalConstraint().toString();
	}
	
	@Override
	public String getModelNodeTypeName(){
		return type.toString();
	}
	
	@Override
	public String getDataAttributeTypeName(){
		return getDataAttributeType().toString();
	}


	/**
	 * The attribute record's constraint takes precedence; the local field is only used for nodes
	 * without one.
	 */
	@Override
	public FunctionalConstraint getFunctionalConstraint() {
		return attr != null ? attr.getFc() : fc;
	}
	
	/**
	 * Once an attribute record is attached, the new value is only logged at debug level, because
	 * the record's constraint wins in getFunctionalConstraint.
	 */
	public void setFunctionalConstraint(FunctionalConstraint fc){
		if (attr == null){
			this.fc = fc;
		}else{
			log.debug("attach FC as " + fc + " when attr = " + attr);
		}
	}

	@Override
	public DataAttributeType getDataAttributeType() {
		return attr != null ? attr.getDataAttributeType() : DataAttributeType.NONE;
	}

	@Override
	public AttributeNode getAttributeAt(int index){
		return null;
	}
	
	@Override
	public int getAttributesSize(){
		return 0;
	}
	
}
