/*
 * Wraps one report control block from the openiec61850 library for the GUI. The constructor fixes
 * the block's identity: device name, parent name, own name, the buffered flag and the address.
 * Attribute values come from a list of basic data attributes that is filled later through
 * addAttribute. Each report getter finds an attribute by name through getNamedValue, which turns
 * the library object into a boxed Java value by its exact class, and falls back to false, 0 or ""
 * when nothing is found. toType and toDefVal map the same classes to a Java type name and to
 * default-value source text.
 */
package st61850.gui.nodes.imp;

import org.openmuc.openiec61850.BasicDataAttribute;
import org.openmuc.openiec61850.BdaBoolean;
import org.openmuc.openiec61850.BdaCheck;
import org.openmuc.openiec61850.BdaDoubleBitPos;
import org.openmuc.openiec61850.BdaEntryTime;
import org.openmuc.openiec61850.BdaFloat32;
import org.openmuc.openiec61850.BdaFloat64;
import org.openmuc.openiec61850.BdaInt16;
import org.openmuc.openiec61850.BdaInt16U;
import org.openmuc.openiec61850.BdaInt32;
import org.openmuc.openiec61850.BdaInt32U;
import org.openmuc.openiec61850.BdaInt64;
import org.openmuc.openiec61850.BdaInt8;
import org.openmuc.openiec61850.BdaInt8U;
import org.openmuc.openiec61850.BdaOctetString;
import org.openmuc.openiec61850.BdaOptFlds;
import org.openmuc.openiec61850.BdaQuality;
import org.openmuc.openiec61850.BdaReasonForInclusion;
import org.openmuc.openiec61850.BdaTapCommand;
import org.openmuc.openiec61850.BdaTimestamp;
import org.openmuc.openiec61850.BdaTriggerConditions;
import org.openmuc.openiec61850.BdaUnicodeString;
import org.openmuc.openiec61850.BdaVisibleString;
import org.openmuc.openiec61850.Brcb;
import org.openmuc.openiec61850.Rcb;

import iec61850.Fork;

import java.util.Vector;

public class RptNodeImp{
	private final String deviceName;
	private final String parentName;
	private final String name;
	private final String address;
	/**
	 * Starts as false and changes only through setValid.
	 */
	private boolean valid;
	private final boolean buffered;
	/**
	 * Holds no duplicates under equals, because addAttribute skips any attribute already present.
	 */
	private final Vector <BasicDataAttribute> attributes = new Vector<BasicDataAttribute>();
	
	public RptNodeImp(Rcb rcb, DeviceNodeImp device){
		// Compares exact classes, so a subclass of Brcb would count as unbuffered.
		buffered = rcb.getClass().equals(Brcb.class);
		deviceName = device.getName();
		parentName = rcb.getParent().getName();
		name = rcb.getName();
		// The device name is not part of the address; for example, parent "LLN0" and name "brcb01"
		// give "/LLN0$brcb01".
		address = "/" + parentName + "$" + name;
	}
	
	public boolean isValid(){
		return valid;
	}
	
	public void setValid(boolean valid){
		this.valid = valid;
	}
	
	/**
	 * Returns the value of the first attribute whose name matches exactly, or null if none
	 * matches. Because classes are compared exactly, a subclass of a listed type falls through to
	 * the unknown branch. A caller therefore cannot tell a missing attribute from one of an
	 * unknown type.
	 */
	public Object getNamedValue(String name){
		for (BasicDataAttribute attr: attributes) if (attr.getName().equals(name)){
			if (attr.getClass().equals(BdaBoolean.class)) return ((BdaBoolean)attr).getValue();
			else if (attr.getClass().equals(BdaEntryTime.class)) return ((BdaEntryTime)attr).getTimestampValue();
			else if (attr.getClass().equals(BdaFloat32.class)) return ((BdaFloat32)attr).getFloat();
			else if (attr.getClass().equals(BdaFloat64.class)) return ((BdaFloat64)attr).getDouble();
			else if (attr.getClass().equals(BdaInt16.class)) return ((BdaInt16)attr).getValue();
			else if (attr.getClass().equals(BdaInt16U.class)) return ((BdaInt16U)attr).getValue();
			else if (attr.getClass().equals(BdaInt32.class)) return ((BdaInt32)attr).getValue();
			else if (attr.getClass().equals(BdaInt32U.class)) return ((BdaInt32U)attr).getValue();
			else if (attr.getClass().equals(BdaInt64.class)) return ((BdaInt64)attr).getValue();
			else if (attr.getClass().equals(BdaInt8.class)) return ((BdaInt8)attr).getValue();
			else if (attr.getClass().equals(BdaInt8U.class)) return ((BdaInt8U)attr).getValue();
			else if (attr.getClass().equals(BdaOctetString.class)) return ((BdaOctetString)attr).getValueString();
			else if (attr.getClass().equals(BdaTimestamp.class)) return ((BdaTimestamp)attr).getDate();
			else if (attr.getClass().equals(BdaUnicodeString.class)) return ((BdaUnicodeString)attr).getValue();
			else if (attr.getClass().equals(BdaVisibleString.class)) return ((BdaVisibleString)attr).getStringValue();
			else if (attr.getClass().equals(BdaCheck.class)){
				// Only the first byte of the check bits is reported, boxed as a Byte.
				byte [] bytes = ((BdaCheck)attr).getValue();
				// A null or empty array yields 0 rather than an exception.
				return bytes != null && bytes.length > 0 ? bytes[0] : (byte)0;
			}
			else if (attr.getClass().equals(BdaDoubleBitPos.class)) return ((BdaDoubleBitPos)attr).getDoubleBitPos().getIntValue();
			else if (attr.getClass().equals(BdaOptFlds.class)) return Fork.getIntValue((BdaOptFlds)attr);
			else if (attr.getClass().equals(BdaQuality.class)) return ((BdaQuality)attr).getValidity().getIntValue();
			else if (attr.getClass().equals(BdaReasonForInclusion.class)) return Fork.getIntValue((BdaReasonForInclusion)attr);
			else if (attr.getClass().equals(BdaTapCommand.class)) return ((BdaTapCommand)attr).getTapCommand().getIntValue();
			else if (attr.getClass().equals(BdaTriggerConditions.class)) return Fork.getIntValue((BdaTriggerConditions)attr);
			else{
				// The unknown type is logged to standard error and null is returned, so the typed
				// getters fall back to their defaults.
				System.err.println("BasicType " + attr.getClass() + " unknown");
				return null;
			}
		}
		return null;
	}
	
	public String getRptID(){
		Object o = getNamedValue("RptID");
		// The cast assumes the attribute's boxed value is a String; any other type throws
		// ClassCastException instead of returning "".
		return o!=null ? (String)o : "";
	}
	
	public boolean getRptEna(){
		Object o = getNamedValue("RptEna");
		// The same lookup-then-cast pattern is used by the other boolean getters, each with a
		// default of false.
		return o!=null ? (Boolean)o : false;
	}
	
	public boolean getResv(){
		Object o = getNamedValue("Resv");
		return o!=null ? (Boolean)o : false;
	}
	
	public String getDatSet(){
		Object o = getNamedValue("DatSet");
		if (o!=null){
			String s = (String)o;
			// For example, "IED1LD0/LLN0$DS1" becomes "/LLN0$DS1"; a value with no slash is
			// returned whole.
			int idx = s.indexOf("/");
			if (idx != -1) s = s.substring(idx);
			return s;
		}else return "";
	}
	
	public String getDatSetName(){
		Object o = getNamedValue("DatSet");
		if (o!=null){
			String s = (String)o;
			// Keeps only the text after the last "$", so "IED1LD0/LLN0$DS1" gives "DS1"; without a
			// "$" the whole value is returned.
			int idx = s.lastIndexOf("$");
			if (idx != -1) s = s.substring(idx+1);
			return s;
		}else return "";
	}
	
	public long getConfRev(){
		Object o = getNamedValue("ConfRev");
		// The stored value must already be boxed as a Long; an Integer or Short box would throw
		// ClassCastException, since the cast does not widen.
		return o!=null ? (Long)o : 0;
	}
	
	public int getOptFlds(){
		Object o = getNamedValue("OptFlds");
		// The int comes from Fork.getIntValue, which getNamedValue uses for option-field
		// attributes.
		return o!=null ? (Integer)o : 0;
	}
	
	public long getBufTm(){
		Object o = getNamedValue("BufTm");
		return o!=null ? (Long)o : 0;
	}
	
	public short getSqNum(){
		Object o = getNamedValue("SqNum");
		// Any numeric box is narrowed to short; a non-numeric value throws instead of returning 0.
		return o!=null ? ((Number)o).shortValue() : 0;
	}
	
	public int getTrgOps(){
		Object o = getNamedValue("TrgOps");
		// TrgOps reaches getNamedValue through the same Fork.getIntValue branch, as trigger
		// conditions, and must arrive as an Integer.
		return o!=null ? (Integer)o : 0;
	}
	
	public long getIntgPd(){
		Object o = getNamedValue("IntgPd");
		return o!=null ? (Long)o : 0;
	}
	
	public boolean getGI(){
		Object o = getNamedValue("GI");
		return o!=null ? (Boolean)o : false;
	}
	
	public String getOwner(){
		Object o = getNamedValue("Owner");
		return o!=null ? (String)o : "";
	}
	
	public boolean getPurgeBuf(){
		Object o = getNamedValue("PurgeBuf");
		return o!=null ? (Boolean)o : false;
	}
	
	public String getEntryID(){
		Object o = getNamedValue("EntryID");
		return o!=null ? (String)o : "";
	}
	
	public long getTimeOfEntry(){
		Object o = getNamedValue("TimeOfEntry");
		// Unlike getSqNum, this getter does not go through Number, so only a Long box is accepted.
		return o!=null ? (Long)o : 0;
	}
	
	public short getResvTms(){
		Object o = getNamedValue("ResvTms");
		// This getter needs an exact Short box; a Byte or Integer value throws ClassCastException.
		return o!=null ? (Short)o : 0;
	}
	
	public boolean isBuffered(){
		return buffered;
	}
	
	public String getDeviceName(){
		return deviceName;
	}
	
	public String getParentName(){
		return parentName;
	}
	
	public String getName(){
		return name;
	}
	
	public String getAddress(){
		return address;
	}
	
	public String getShortAddress(){
		// Removes every occurrence of the device name, not just a prefix. Since the address is
		// built without the device name, the result changes only when the parent name or the block
		// name contains it.
		return getAddress().replace(getDeviceName(), "");
	}
	
	public int getAttributesCount(){
		// attributes is final and initialised at declaration, so this returns the list size.
		return attributes != null ? attributes.size(): 0;
	}
	
	@Override
	public String toString(){
		return getShortAddress();
	}
	
	public Object getAttributeAt(int i){
		// Returns the raw library attribute, not a converted value. An index outside 0 to count
		// minus one throws ArrayIndexOutOfBoundsException.
		return attributes.elementAt(i);
	}
	
	public void addAttribute(BasicDataAttribute attr){
		// contains scans the whole list with equals, so each add costs time linear in the number
		// of stored attributes.
		if (!attributes.contains(attr)) attributes.addElement(attr);
	}
	
	/**
	 * Produces Java source text for a default literal rather than a value: for example "false",
	 * "0", "new Date()", or a quoted empty string for string types. Unknown types are logged and
	 * also get the empty-string literal.
	 */
	private String toDefVal(BasicDataAttribute attr){
		if (attr.getClass().equals(BdaBoolean.class)) return "false";
		else if (attr.getClass().equals(BdaEntryTime.class)) return "0";
		else if (attr.getClass().equals(BdaFloat32.class)) return "0";
		else if (attr.getClass().equals(BdaFloat64.class)) return "0";
		else if (attr.getClass().equals(BdaInt16.class)) return "0";
		else if (attr.getClass().equals(BdaInt16U.class)) return "0";
		else if (attr.getClass().equals(BdaInt32.class)) return "0";
		else if (attr.getClass().equals(BdaInt32U.class)) return "0";
		else if (attr.getClass().equals(BdaInt64.class)) return "0";
		else if (attr.getClass().equals(BdaInt8.class)) return "0";
		else if (attr.getClass().equals(BdaInt8U.class)) return "0";
		else if (attr.getClass().equals(BdaOctetString.class)) return "\"\"";
		else if (attr.getClass().equals(BdaTimestamp.class)) return "new Date()";
		else if (attr.getClass().equals(BdaUnicodeString.class)) return "\"\"";
		else if (attr.getClass().equals(BdaVisibleString.class)) return "\"\"";
		else if (attr.getClass().equals(BdaCheck.class)) return "0";
		else if (attr.getClass().equals(BdaDoubleBitPos.class)) return "0";
		else if (attr.getClass().equals(BdaOptFlds.class)) return "0";
		else if (attr.getClass().equals(BdaQuality.class)) return "0";
		else if (attr.getClass().equals(BdaReasonForInclusion.class)) return "0";
		else if (attr.getClass().equals(BdaTapCommand.class)) return "0";
		else if (attr.getClass().equals(BdaTriggerConditions.class)) return "0";
		else System.err.println("BasicType " + attr.getClass() + " unknown");
		return "\"\"";
	}

	/**
	 * Unsigned types map to the next wider signed type so their full range fits: Int8U to short,
	 * Int16U to int, Int32U to long. Unknown types are logged and reported as String.
	 */
	private String toType(BasicDataAttribute attr){
		if (attr.getClass().equals(BdaBoolean.class)) return "boolean";
		else if (attr.getClass().equals(BdaEntryTime.class)) return "long";
		else if (attr.getClass().equals(BdaFloat32.class)) return "float";
		else if (attr.getClass().equals(BdaFloat64.class)) return "double";
		else if (attr.getClass().equals(BdaInt16.class)) return "short";
		else if (attr.getClass().equals(BdaInt16U.class)) return "int";
		else if (attr.getClass().equals(BdaInt32.class)) return "int";
		else if (attr.getClass().equals(BdaInt32U.class)) return "long";
		else if (attr.getClass().equals(BdaInt64.class)) return "long";
		else if (attr.getClass().equals(BdaInt8.class)) return "byte";
		else if (attr.getClass().equals(BdaInt8U.class)) return "short";
		else if (attr.getClass().equals(BdaOctetString.class)) return "String";
		else if (attr.getClass().equals(BdaTimestamp.class)) return "Date";
		else if (attr.getClass().equals(BdaUnicodeString.class)) return "String";
		else if (attr.getClass().equals(BdaVisibleString.class)) return "String";
		else if (attr.getClass().equals(BdaCheck.class)) return "byte";
		else if (attr.getClass().equals(BdaDoubleBitPos.class)) return "int";
		else if (attr.getClass().equals(BdaOptFlds.class)) return "int";
		else if (attr.getClass().equals(BdaQuality.class)) return "int";
		else if (attr.getClass().equals(BdaReasonForInclusion.class)) return "int";
		else if (attr.getClass().equals(BdaTapCommand.class)) return "int";
		else if (attr.getClass().equals(BdaTriggerConditions.class)) return "int";
		else System.err.println("BasicType " + attr.getClass() + " unknown"); 
		return "String";
	}
}
