/*
 * Models one report or log control block of a device as a node in the GUI tree and keeps its
 * decoded attributes by name. parseToDataNode reads a header and attribute records from a
 * ByteBuffer. It can be called again with the same partial node to keep filling it from the next
 * buffer until isComplete holds. The typed getters (_getint, _getbool, _getstr, _has) look
 * attributes up by name and convert their string values through MmsType. applayChanges writes
 * values from a ReportArgs back into attributes that are already present, and getCommandArguments
 * builds request arguments from the node's address and last attribute.
 */
package st61850.gui.nodes;

import java.nio.ByteBuffer;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import st.utils.common.NumberUtils;

import st61850.gui.NodeParseException;
import st61850.gui.Utils61850;
import st61850.protocol.Arguments;
import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.MmsType;
import st61850.protocol.ModelNodeType;
import st61850.protocol.Subcodes61850;
import st61850.protocol.data.ReportArgs;

public class ReportNode implements Node61850 {
	public static final String RP_BP_RPT_ID = "RptID";
	public static final String RP_BP_RPT_ENA = "RptEna";
	public static final String RP_RESV = "Resv";
	public static final String RP_BP_LG_DAT_SET = "DatSet";
	public static final String RP_BP_CONF_REV = "ConfRev";
	public static final String RP_BP_OPT_FLDS = "OptFlds";
	public static final String RP_BP_BUF_TM = "BufTm";
	public static final String RP_BP_SQ_NUM = "SqNum";
	public static final String RP_BP_LG_TRG_OPS = "TrgOps";
	public static final String RP_BP_LG_INT_GPD = "IntgPd";
	public static final String RP_BP_GI = "GI";
	public static final String BP_PURGE_BUF = "PurgeBuf";
	public static final String BP_ENTRY_ID = "EntryID";
	public static final String BP_TIME_OF_ENTRY = "TimeOfEntry";
	public static final String BP_RESV_TMS = "ResvTms";

	public static final String RP_BP_OWNER = "Owner";

	public static final String LG_LOG_ENA = "LogEna";
	public static final String LG_LOG_REF = "LogRef";
	public static final String LG_OLD_ENTR_TM = "OldEntrTm";
	public static final String LG_NEW_ENTR_TM = "NewEntrTm";
	public static final String LG_OLD_ENT = "OldEnt";
	public static final String LG_NEW_ENT = "NewEnt";

	private static final Logger log = Logger.getLogger(ReportNode.class);

	/**
	 * Created by addAttribute just before the first element is added, so when it is non-null it is
	 * never empty; null means no attribute has been decoded yet.
	 */
	private Vector<AttributeNode> attributes;
	/**
	 * Number of attributes the decoded header announced; isComplete compares it with how many were
	 * actually added.
	 */
	private final int attributesCount;

	private final String deviceName;
	private final String parentName;
	private final String name;
	private final String address;
	private final String path;
	private final boolean readOnly;
	private final int reportType;
	private final FunctionalConstraint fc;

    /**
     * Values of reportType: the constructor maps them to RP, BR and LG, and any other value to GO.
     */
    public static final int REPORT_NBUF = 0; 
    public static final int REPORT_BUF = 1; 
    public static final int REPORT_LOG = 2; 
	/**
	 * The name must have the form "device/parent$name". It is split at "/" and only the first two
	 * "$" tokens of the rest are used, so "LD0/LLN0$rcb" gives path "LD0/LLN0.rcb" and address
	 * "LD0/LLN0$rcb". Without a "/" or a second token, split[1] or nextToken throws.
	 */
	public ReportNode(String name, int reportType, boolean readOnly, int attributesCount) {
		final String[] split = name.split("/");
		deviceName = split[0];
		final StringTokenizer tk = new StringTokenizer(split[1], "$");
		parentName = tk.nextToken();
		this.readOnly = readOnly;
		this.name = tk.nextToken();
		this.attributesCount = attributesCount;
		this.path = deviceName +"/" + parentName + "." + this.name;
		this.address = deviceName +"/" + parentName + "$" + this.name;
		this.reportType = reportType;
		switch(reportType){
        case REPORT_NBUF: this.fc = FunctionalConstraint.RP; 
        	break;
        case REPORT_BUF: this.fc = FunctionalConstraint.BR;
        	break;
        case REPORT_LOG: this.fc = FunctionalConstraint.LG;
        	break;
        default: this.fc = FunctionalConstraint.GO;
		}
	}

	@Override
	public boolean isReadOnly(){
		return readOnly;
	}
	

	public int getReportType() {
		return reportType;
	}

	/**
	 * Only attributes already present are overwritten, each with the string form of the matching
	 * ReportArgs value; nothing happens before any attribute has been added.
	 */
	public void applayChanges(ReportArgs args){
		if(attributes!=null){
			AttributeNode attr = getAttributeByName(RP_BP_BUF_TM);
			if(attr!=null){
				attr.setValue(""+args.getBufTm());
			}
			attr = getAttributeByName(RP_BP_LG_INT_GPD);
			if(attr!=null){
				attr.setValue(""+args.getIntgPd());
			}
			
			attr = getAttributeByName(RP_BP_OPT_FLDS);
			if(attr!=null){
				attr.setValue(""+args.getOptions());
			}
			
			attr = getAttributeByName(RP_BP_LG_TRG_OPS);
			if(attr!=null){
				attr.setValue(""+args.getTriggers());
			}
			attr = getAttributeByName(RP_BP_CONF_REV);
			if(attr!=null){
				attr.setValue(""+args.getVersion());
			}
			attr = getAttributeByName(RP_BP_LG_DAT_SET);
			if(attr!=null){
				attr.setValue(args.getDatasetFullName());
			}
			attr = getAttributeByName(RP_BP_RPT_ID);
			if(attr!=null){
				String reportName = args.getReportName();
				// RptID keeps only the text after the last "$", so "LD0/LLN0$rcb1" becomes "rcb1";
				// a name without "$" is stored whole.
				int idx = reportName.lastIndexOf("$");
				if(idx!=-1){
					attr.setValue(reportName.substring(idx +1));
				}
				else {
					attr.setValue(reportName);
				}
			}
			
			
		}
	}


	@Override
	public FunctionalConstraint getFunctionalConstraint() {
		return fc;
	}

	@Override
	public ModelNodeType getModelNodeType() {
		return ModelNodeType.ReportModelType;
	}



	@Override
	public String getDeviceName() {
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
	public String getAddress() {
		return address;
	}

	/**
	 * Returns the full address because this node has no shorter form; getShortPath does the same
	 * with the path.
	 */
	@Override
	public String getShortAddress() {
		return getAddress();
	}


	@Override
	public String getShortPath() {
		return getPath();
	}

	@Override
	public String getPath() {
		return path;
	}

	public int getAttributesCount() {
		return attributesCount;
	}

	@Override
	public int getAttributesSize() {
		return attributes != null ? attributes.size() : 0;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		return name;
	}


	/**
	 * With a report, the argument string is its address plus "." and the name of its last
	 * attribute, and the first argument is that length plus 3. For example, address "LD0/LLN0$rcb"
	 * with last attribute "RptEna" gives "LD0/LLN0$rcb.RptEna", 19 characters, so 22. A null
	 * report yields the fixed arguments (2, optCode, 1) with no name.
	 */
	public static Arguments getCommandArguments(ReportNode report, Subcodes61850 optCode) {
		if(report==null){ 
			return new Arguments(2, optCode, 1);
		}
		final AttributeNode last = report.getLastAttribute();
		final String lastAttr;
		// With no attributes yet, the address alone is sent.
		if (last == null) {
			lastAttr = ""; //$NON-NLS-1$
		} else {
			lastAttr = ("."+last.getName()); //$NON-NLS-1$
		}
		final String dname = report.getAddress() + lastAttr;
		return new Arguments(dname.length() + 3, optCode, 1, dname);
	}

	public static Arguments getCommandArguments(String reportName, Subcodes61850 optCode) {

		return new Arguments(reportName.length() + 3, optCode,  1, reportName);
	}

	/**
	 * True when as many attributes were added as the header announced; with attributesCount 0, a
	 * freshly parsed node is already complete.
	 */
	public boolean isComplete() {
		return getAttributesCount() - getAttributesSize() == 0;
	}

	/**
	 * A fresh node is started when none is given or the given one is full; otherwise decoding
	 * resumes the given partial node. It then reads at most the missing number of attributes (5
	 * announced and 3 held gives 2) and stops earlier when the buffer position reaches its
	 * capacity or a record has no name.
	 */
	public static ReportNode parseToDataNode(ByteBuffer buf, ReportNode node) throws NodeParseException {
		if (node == null || node.isComplete()) {
			// Header layout is the name string, then unsigned bytes for report type, read-only
			// flag (only 1 means true) and attribute count. Java evaluates the arguments left to
			// right, which fixes this read order.
			node = new ReportNode(Utils61850.decodeString(buf),NumberUtils.ubyte(buf.get()),NumberUtils.ubyte(buf.get()) == 1, NumberUtils.ubyte(buf.get()));
		}
		int num = node.getAttributesCount() - node.getAttributesSize();
		while (buf.position() < buf.capacity() && num-- > 0) {
			final AttributeNode dsvalue = decodeDataAttributes(node.getName(), buf);
			if (dsvalue == null) {
				break;
			}
			node.addAttribute(dsvalue);
		}
		return node;
	}

	/**
	 * Reads one attribute record: name, unsigned fc byte and MMS type byte, then either a value
	 * string or, for a structure, an entry count byte followed by that many name/fc/type/value
	 * children. Returns null when the name decodes to null, which ends the caller's loop.
	 */
	private static AttributeNode decodeDataAttributes(final String parentName, final ByteBuffer b) throws NodeParseException {
		AttributeNode attr = null;
		final String name = Utils61850.decodeString(b);
		if (name != null) {
			final FunctionalConstraint fc = FunctionalConstraint.toConstraint(NumberUtils.ubyte(b.get()));
			final MmsType type = MmsType.toType(NumberUtils.ubyte(b.get()));
			if (type == MmsType.MMS_STRUCTURE) {
				final int entryCount = NumberUtils.ubyte(b.get());
				attr = new AttributeNode(parentName, name, fc, type);
				for (int i = 0; i < entryCount; i++) {
					attr.addAttribute(new AttributeNode(parentName, Utils61850.decodeString(b), FunctionalConstraint.toConstraint(NumberUtils.ubyte(b.get())),
							MmsType.toType(NumberUtils.ubyte(b.get())), Utils61850.decodeString(b)));
				}
			} else {
				attr = new AttributeNode(parentName, name, fc, type, Utils61850.decodeString(b));
			}
			return attr;
		}
		return null;
	}
	
	
	public int getConfRef(){
		return _getint(RP_BP_CONF_REV);
	}

	public boolean isEnabled(){
		return _getbool(RP_BP_RPT_ENA);
	}

	public String getDataset(){
		return _getstr(RP_BP_LG_DAT_SET);
	}
	
	/**
	 * Keeps the text after the last "$", so "LD0/LLN0$DS1" gives "DS1"; a null dataset stays null.
	 */
	public String getDatasetShortName(){
		String foo = getDataset();
		if(foo!=null){
			int idx = foo.lastIndexOf("$");
			if(idx!=-1){
				return foo.substring(idx+1);
			}
		}
		return foo;
	}
	
	public int getTriggers(){
		return _getint(RP_BP_LG_TRG_OPS);
	}
	public boolean hasTriggers(){
		return _has(RP_BP_LG_TRG_OPS);
	}
	
	public int getOptions(){
		return _getint(RP_BP_OPT_FLDS);
	}
	public boolean hasOptions(){
		return _has(RP_BP_OPT_FLDS);
	}
	
	public int getBufTm(){
		return _getint(RP_BP_BUF_TM);
	}
	public boolean hasBufTm(){
		return _has(RP_BP_BUF_TM);
	}
	
	public int getIntgPd(){
		return _getint(RP_BP_LG_INT_GPD);
	}	
	public boolean hasIntgPd(){
		return _has(RP_BP_LG_INT_GPD);
	}
	
	/**
	 * Returns 0 when the attribute is missing, has a null value or converts to something other
	 * than an Integer, so 0 cannot be told from a real zero; use _has to check presence.
	 */
	public int _getint(String key){
		AttributeNode attr = getAttributeByName(key);
		if(attr!=null){
			final String sval = attr.getValue();
			if(sval!=null){
				Object value = MmsType.toRealValue(attr.getMmsType(),sval);
				if(value instanceof Integer){
					return  (Integer) value;
				}
			}
		}
		return 0;
	}

	/**
	 * Same lookup as _getint; false covers missing, null and non-Boolean values.
	 */
	public boolean _getbool(String key){
		AttributeNode attr = getAttributeByName(key);
		if(attr!=null){
			final String sval = attr.getValue();
			if(sval!=null){
				Object value = MmsType.toRealValue(attr.getMmsType(),sval);
				if(value instanceof Boolean){
					return  (Boolean) value;
				}
			}
		}
		return false;
	}
	
	public String _getstr(String key){
		AttributeNode attr = getAttributeByName(key);
		if(attr!=null){
			return attr.getValue();
		}
		return null;
	}
	
	public boolean _has(String key){
		return getAttributeByName(key)!=null;
	}
	
	
	public String getAttributeValueByName(String key){
		if(attributes!=null){
			for (final AttributeNode attr : attributes) {
				if(attr.getName().compareTo(key)==0){
					return attr.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Linear scan that returns the first attribute whose name equals key exactly;
	 * compareTo(...)==0 is plain string equality here.
	 */
	public AttributeNode getAttributeByName(String key){
		if(attributes!=null){
			for (final AttributeNode attr : attributes) {
				if(attr.getName().compareTo(key)==0){
					return attr;
				}
			}
		}
		return null;
	}

	/**
	 * A duplicate by equals is dropped, so it does not count toward attributesCount.
	 */
	public void addAttribute(final AttributeNode attr) {
		if(attributes==null) {
			attributes = new Vector<>();
		}
		if(!attributes.contains(attr)){
			attributes.addElement(attr);
		}
	}

	/**
	 * Needs no size check because the vector exists only once an element has been added.
	 */
	public AttributeNode getLastAttribute() {
		return attributes == null ? null : attributes.elementAt(attributes.size()-1);
	}

	@Override
	public AttributeNode getAttributeAt(int index) {
		// An index outside 0..size-1 makes Vector.elementAt throw.
		return attributes==null ? null : attributes.elementAt(index);
	}

	@Override
	public String getValue() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getFunctionalConstraintName() {
		return getFunctionalConstraint().toString();
	}

	@Override
	public String getModelNodeTypeName() {
		return ModelNodeType.DataObjectModelType.toString();
	}

	@Override
	public String getDataAttributeTypeName() {
		return DataAttributeType.NONE.toString();
	}

	@Override
	public DataAttributeType getDataAttributeType() {
		return DataAttributeType.NONE;
	}
}
