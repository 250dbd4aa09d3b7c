/*
 * Holds one attribute of a data model tree: its name, parent name, functional constraint, MMS type
 * and a string value, plus a child list when the type is a structure. For structures, addAttribute
 * appends children and folds their values into one comma-joined value, and the indexed getters
 * read from that list. Device name and address are always empty, so path and short path both equal
 * the name.
 */
package st61850.gui.nodes;

import java.util.Vector;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.MmsType;
import st61850.protocol.ModelNodeType;

public class AttributeNode implements Node61850{

	private final FunctionalConstraint fc;
	private final MmsType type;
	private String name;
	private String parentName;
	private DataAttributeType dataAttributeType = DataAttributeType.NONE;
	private String value;
	/**
	 * Created only for MMS_STRUCTURE nodes and stays null otherwise; the indexed getters and
	 * getSize check for that.
	 */
	private Vector<AttributeNode> values;
	
	public AttributeNode(String parentName, String name, FunctionalConstraint fc, MmsType type, String value){
		this.parentName = parentName;
		this.name = name;
		this.fc = fc;
		this.type = type;
		this.value = value;
		if (this.type == MmsType.MMS_STRUCTURE){
			values = new Vector<>();
		}
	}

	@Override
	public boolean isReadOnly(){
		return false;
	}
	
	public AttributeNode(String parentName, String name, FunctionalConstraint fc, MmsType type){
		this(parentName, name, fc, type, null);
	}

	@Override
	public String toString(){
		return name;
	}
	
	public String toLString(){
		return "attribute: fc='" + fc + "', type='" + type + "', name='" + name + "', value='" + value + "', values=[" + values + "]";
	}
	
	public boolean isStructure(){
		return type == MmsType.MMS_STRUCTURE;
	}

	/**
	 * Only valid on structure nodes, whose values list exists. A child already present by equals
	 * is skipped. Otherwise its value is appended, e.g. children with values "1" then "2" leave
	 * value "1,2".
	 */
	public void addAttribute(AttributeNode ga){
		if (!values.contains(ga)) {
			values.addElement(ga);
			if (value == null){
				value = ga.getValue();
			}else{
				value = value + "," + ga.getValue();
			}
		}
	}
	
	/**
	 * A non-structure counts as one value; a structure reports its child count, which is zero
	 * before any addAttribute.
	 */
	public int getSize(){
		return values == null ? 1 : values.size();
	}
	
	public Vector<AttributeNode> getValues() {
		return values;
	}
	
	public String getValueAt(int index){
		return values != null ? values.elementAt(index).getValue() : null;
	}
	
	@Override
	public AttributeNode getAttributeAt(int index){
		return values != null ? values.elementAt(index) : null;
	}
	
	public String getNameAt(int index){
		return values != null ? values.elementAt(index).getName() : null;
	}

	@Override
	public ModelNodeType getModelNodeType(){
		return ModelNodeType.DataAttributeModelType;
	}
	
	@Override
	public String getValue(){
		return value;
	}
	
	/**
	 * Stores the input after MmsType.toOriginalValue converts it for this node's type, so getValue
	 * may not return exactly what was passed.
	 */
	public void setValue(String value){
		this.value = MmsType.toOriginalValue(type, value);
	}
	
	@Override
	public FunctionalConstraint getFunctionalConstraint() {
		return fc;
	}

	public MmsType getMmsType() {
		return type;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * The device name is empty here, and replacing an empty string with an empty string leaves the
	 * path unchanged.
	 */
	@Override
	public String getShortPath(){
		return getPath().replace(getDeviceName(), "");
	}
	
	@Override
	public String getPath(){
		return getName();
	}

	@Override
	public String getAddress(){
		return "";
	}
	
	@Override
	public String getFunctionalConstraintName(){
		return getFunctionalConstraint().toString();
	}
	
	@Override
	public String getModelNodeTypeName(){
		return getModelNodeType().toString();
	}
	
	/**
	 * For MMS_GOSUB_REC the name comes from the dataAttributeType given to setDataAttributeType,
	 * NONE by default; other types report the MMS type itself.
	 */
	@Override
	public String getDataAttributeTypeName(){
		return type != MmsType.MMS_GOSUB_REC ? type.toString() : dataAttributeType.toString();
	}
	
	@Override
	public DataAttributeType getDataAttributeType(){
		return dataAttributeType;
	}
	
	public void setDataAttributeType(DataAttributeType type){
		dataAttributeType = type;
	}

	@Override
	public String getParentName(){
		return parentName;
	}
	
	@Override
	public int getAttributesSize(){
		return 0;
	}

	@Override
	public String getDeviceName(){
		return "";
	}

	@Override
	public String getShortAddress(){
		return getAddress().replace(getDeviceName(), "");
	}
	
}
