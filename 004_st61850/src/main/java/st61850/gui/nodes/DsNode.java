/*
 * Represents a data set and its member variables, filled from byte buffers that may split one data
 * set across several replies. parseToDatasetNode reads a header into a new node, or resumes an
 * incomplete one, and then decodes member entries until the declared count is consumed or the
 * buffer ends. getDatasetArguments builds the request that names the data set and its last stored
 * member. A node whose device differs from the current one is marked external, and that flag is
 * passed to each member.
 */
package st61850.gui.nodes;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;

import st61850.gui.Utils61850;
import st61850.protocol.Arguments;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;
import st61850.protocol.Subcodes61850;

public class DsNode implements Node61850{
	
	/**
	 * Created only when the declared count is positive; stays null for empty data sets.
	 */
	private Vector<DsValueNode> values;

	private static final Logger log = Logger.getLogger(DsNode.class);
	
	private final String deviceName;
	private final String parentName;
	private final String name;
	private final String address;
	private final String path;
	private final int varCount;
	private final boolean external;
	private final boolean readOnly;
	/**
	 * Counts entries decoded so far, skipped ones included; it equals varCount once the data set
	 * is complete.
	 */
	private int consumed;

	/**
	 * name must look like "LD1/LLN0$DS1", which gives device "LD1", parent "LLN0", name "DS1",
	 * path "LD1/LLN0.DS1" and address "LD1/LLN0$DS1". A name without "/" or with fewer than two
	 * "$" tokens throws. External means the device differs from currentDeviceName.
	 */
	public DsNode(String name, int varCount, boolean readOnly, String currentDeviceName){
		String[] split = name.split("/");
		if (varCount > 0){
			values = new Vector<>();
		}
		this.deviceName = split[0];
		this.external = !deviceName.equals(currentDeviceName);
		StringTokenizer tk = new StringTokenizer(split[1], "$");
		this.parentName = tk.nextToken();
		this.name = tk.nextToken();
		this.varCount = varCount;
		this.path = deviceName + "/" + parentName + "." + this.name;
		this.address = deviceName + "/" + parentName + "$" + this.name;
		this.readOnly = readOnly;
	}
	
	public boolean isExternal(){
		return external;
	}
	
	public boolean isComplete(){
		return getVarCount() == consumed;
	}
	
	@Override
	public boolean isReadOnly(){
		return readOnly;
	}

	/**
	 * A null or complete n starts a new data set from a header: the name, a read-only byte that
	 * counts only when equal to 1, and an unsigned count. Otherwise decoding resumes with the
	 * remaining count. E.g. with a count of 5 and three entries in the first buffer, consumed is
	 * 3; the next call passes that node and reads the last 2. Callers detect the end through
	 * isComplete.
	 */
	public static DsNode parseToDatasetNode(ByteBuffer b, DsNode n, String currentDeviceName){
		int varNum;
		if (n == null || n.isComplete()){
			String	name		= Utils61850.decodeString(b);
			boolean	readOnly	= NumberUtils.ubyte(b.get()) == 1;
			varNum	= NumberUtils.ubyte(b.get());
			n = new DsNode(name, varNum, readOnly, currentDeviceName);
		}else{			
			varNum = n.getVarCount() - n.consumed;
		}
		if (varNum > 0){
			// Stops early when the position reaches the buffer's capacity, leaving the node
			// incomplete for the next call.
			while (varNum-- > 0 && b.position() < b.capacity()){
				DsValueNode dsvalue = decodeVariables(b, n.isExternal());
				n.consumed++;
				// Entries with a null name are consumed but not stored; they still count
				// towards completion.
				if (dsvalue != null){
					n.addVar(dsvalue);
				}
			}
		}
		return n;
	}
	
    /**
     * Every node shares this hash, so equals alone tells nodes apart.
     */
    @Override
	public int hashCode() {
		return 7;
	}

	/**
	 * Compares only the fields fixed at construction; the member list and the consumed count do
	 * not take part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DsNode other = (DsNode) obj;
		if (this.varCount != other.varCount) {
			return false;
		}
		if (this.external != other.external) {
			return false;
		}
		if (this.readOnly != other.readOnly) {
			return false;
		}
		if (!Objects.equals(this.deviceName, other.deviceName)) {
			return false;
		}
		if (!Objects.equals(this.parentName, other.parentName)) {
			return false;
		}
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		if (!Objects.equals(this.address, other.address)) {
			return false;
		}
		if (!Objects.equals(this.path, other.path)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString(){
		return getName();
	}
	
	public String toLString(){
		return "DataSetNode [ deviceName='" + deviceName + "', parentName='" + parentName + "', name='" + name + "', address='" + address +"', path='" + path + "', varCount="+ varCount +", vars=["+ values + "]]"; 
	}

	/**
	 * Reads a name, an unsigned type byte, an unsigned index byte and two more strings. All fields
	 * are consumed even when the name is null and no node is returned.
	 */
	private static DsValueNode decodeVariables(ByteBuffer b, boolean external) {
		String dnAndVn = Utils61850.decodeString(b);
		int dataAttrType = NumberUtils.ubyte(b.get());
		int index = NumberUtils.ubyte(b.get());
		String al = Utils61850.decodeString(b);
		String vl = Utils61850.decodeString(b);
		DsValueNode attr;
		if (dnAndVn != null){
			attr = new DsValueNode(dnAndVn, index, al, vl, dataAttrType, external);
		}else{
			attr = null;
		}
		return attr;
	}
	
	/**
	 * The size counts each string plus one, plus 2. E.g. "LD1/LLN0$DS1" with no members gives 13 +
	 * 2 = 15. A last member with path "X.Y" whose constraint prints as ST adds "X.Y[ST]", giving
	 * 13 + 8 + 2 = 23. A null node sends size 2 with no name.
	 */
	public static Arguments getDatasetArguments(DsNode currentNode){
		if (currentNode == null){
			return new Arguments(2, Subcodes61850.SUBCODE_DATASET, 1);
		}
		String dataSetName = currentNode.getAddress();
		DsValueNode vn = currentNode.getVarSize() > 0 ? currentNode.getVarAt(currentNode.getVarSize() - 1) : null;
		if (vn != null){
			String memberName = vn.getPath()+"["+vn.getFunctionalConstraint()+"]";
			return new Arguments(((dataSetName.length() + 1) + (memberName.length() + 1) + 2), Subcodes61850.SUBCODE_DATASET, 1, dataSetName, memberName);
		}else{
			return new Arguments(((dataSetName.length() + 1) + 2), Subcodes61850.SUBCODE_DATASET, 1, dataSetName);
		}
	}

	@Override
	public String getDeviceName(){
		return deviceName;
	}
	
	@Override
	public String getParentName() {
		return parentName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAddress(){
		return address;
	}
	
	@Override
	public String getShortAddress(){
		return getAddress().replace(getDeviceName(), "");
	}
	
	@Override
	public String getShortPath(){
		return getPath().replace(getDeviceName(), "");
	}
	
	@Override
	public String getPath(){
		return path;
	}
	
	/**
	 * The entry is dropped when the list is null, as for a zero varCount, or when an equal entry
	 * is already stored.
	 */
	public void addVar(DsValueNode var){
		if (values != null && !values.contains(var)) {
			values.addElement(var);
		}
	}
	
	public int getVarCount(){
		return varCount;
	}

	public DsValueNode getVarAt(int index){
		return values != null ? values.elementAt(index) : null;
	}

	public int getVarSize(){
		return values != null ? values.size() : 0;
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public String getFunctionalConstraintName(){
		return "";
	}
	
	@Override
	public String getModelNodeTypeName(){
		return getModelNodeType().toString();
	}
	
	@Override
	public String getDataAttributeTypeName(){
		return DataAttributeType.NONE.toString();
	}

	@Override
	public FunctionalConstraint getFunctionalConstraint() {
		return FunctionalConstraint.NONE;
	}

	@Override
	public ModelNodeType getModelNodeType() {
		return ModelNodeType.DataSetModelType;
	}

	@Override
	public DataAttributeType getDataAttributeType() {
		return DataAttributeType.NONE;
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
