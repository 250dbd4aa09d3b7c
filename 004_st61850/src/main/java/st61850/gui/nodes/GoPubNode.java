/*
 * Models a GOOSE publisher control block assembled from binary replies. parseToGooseNode reads a
 * header that creates the node, then appends attribute records until the announced count is
 * reached, possibly across several buffers. The caller passes the returned node back while
 * isComplete is false; a null or complete node makes the next call start from a new header. Typed
 * getters such as getConfRev or getMac look attributes up by the GO_* names, searching one level
 * into structures, and convert their string values. getCommandArguments builds request arguments
 * from the address plus the last attribute received.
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

public class GoPubNode implements Node61850
{

  /**
   * Attribute names looked up by the typed getters; they must match the names decoded by
   * decodeDataAttributes.
   */
  public static final String GO_ConfRev = "ConfRev";
  public static final String GO_NdsCom = "NdsCom";
  public static final String GO_VID = "VID";
  public static final String GO_PRIORITY = "PRIORITY";
  public static final String GO_FixedOffs = "FixedOffs";
  public static final String GO_Ena = "GoEna";
  public static final String GO_MaxTime = "MaxTime";
  public static final String GO_MinTime = "MinTime";
  public static final String GO_APPID = "APPID";
  public static final String GO_ID = "GoID";
  public static final String GO_Addr = "Addr";
  public static final String GO_DatSet = "DatSet";
  private static final Logger log = Logger.getLogger(GoPubNode.class);
  /**
   * Created lazily by addAttribute, so whenever it is non-null it holds at least one element,
   * which getLastAttribute relies on.
   */
  private Vector<AttributeNode> attributes;
  /**
   * Number of top-level attribute records announced in the header; isComplete compares it with the
   * number received.
   */
  private final int attributesCount;
  private final String deviceName;
  private final String parentName;
  private final String name;
  private final String address;
  private final String path;
  private final int ethernetNum;
  private final FunctionalConstraint fc;
  private int t1;
  private int t2;
  private int n;

  /**
   * The name must have the form "device/parent$name", and only the first two '$' tokens are read.
   * Example: "LD0/LLN0$gcb01" gives path "LD0/LLN0.gcb01" and address "LD0/LLN0$gcb01".
   */
  public GoPubNode(String name, int ethernetNum, int t1, int t2, int n, int attributesCount)
  {
    String[] split = name.split("/");
    deviceName = split[0];
    StringTokenizer tk = new StringTokenizer(split[1], "$");
    parentName = tk.nextToken();
    this.name = tk.nextToken();
    this.attributesCount = attributesCount;
    path = deviceName + "/" + parentName + "." + this.name;
    address = deviceName + "/" + parentName + "$" + this.name;
    this.ethernetNum = ethernetNum;
    this.t1 = t1;
    this.t2 = t2;
    this.n = n;
    this.fc = FunctionalConstraint.GO;
  }

  public int getT1()
  {
    return t1;
  }

  public void setT1(int t1)
  {
    this.t1 = t1;
  }

  public int getT2()
  {
    return t2;
  }

  public void setT2(int t2)
  {
    this.t2 = t2;
  }

  public int getN()
  {
    return n;
  }

  public void setN(int n)
  {
    this.n = n;
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  public int getEthernetNum()
  {
    return ethernetNum;
  }

  @Override
  public String getDeviceName()
  {
    return deviceName;
  }

  @Override
  public String getParentName()
  {
    return parentName;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getAddress()
  {
    return address;
  }

  @Override
  public String getShortAddress()
  {
    return getAddress().replace(getDeviceName(), "");
  }

  @Override
  public String getShortPath()
  {
    return getPath().replace(getDeviceName(), "");
  }

  @Override
  public String getPath()
  {
    return path;
  }

  public int getAttributesCount()
  {
    return attributesCount;
  }

  @Override
  public int getAttributesSize()
  {
    return attributes != null ? attributes.size() : 0;
  }

  @Override
  public String toString()
  {
    return name;
  }

  public static Arguments getCommandArguments(GoPubNode d)
  {
    // With no node, builds a fixed request of length 2 that carries no name.
    if (d == null)
      return new Arguments(2, Subcodes61850.SUBCODE_GOOSE, 1);
    AttributeNode ga = d.getLastAttribute();
    String lastAttr;
    if (ga == null)
      lastAttr = "";
    else
      lastAttr = "." + ga.getName();
    // Example: address "LD0/LLN0$gcb01" with last attribute "GoID" gives "LD0/LLN0$gcb01.GoID",
    // which has 19 characters, so the length argument is 22. Before any attribute arrives, the
    // bare address is sent.
    String dname = d.getAddress() + lastAttr;
    return new Arguments(dname.length() + 3, Subcodes61850.SUBCODE_GOOSE, 1, dname);
  }

  public static Arguments getCommandArguments(String gooseName)
  {
    return new Arguments(gooseName.length() + 3, Subcodes61850.SUBCODE_GOOSE, 1, gooseName);
  }

  public boolean isComplete()
  {
    // True once the received top-level attributes equal the announced count; with a count of 0, a
    // fresh node is complete at once.
    return getAttributesCount() - getAttributesSize() == 0;
  }

  public static GoPubNode parseToGooseNode(ByteBuffer b, GoPubNode n) throws NodeParseException
  {
    // Header fields in read order are a name string, an unsigned byte Ethernet number, an unsigned
    // short t1, an unsigned short t2, an unsigned byte n and an unsigned byte attribute count.
    // Java evaluates the constructor arguments left to right, so the buffer is consumed in exactly
    // this order.
    if (n == null || n.isComplete())
    {
      n = new GoPubNode(
              Utils61850.decodeString(b),
              NumberUtils.ubyte(b.get()),
              NumberUtils.ushort(b.getShort()),
              NumberUtils.ushort(b.getShort()),
              NumberUtils.ubyte(b.get()),
              NumberUtils.ubyte(b.get())
      );
    }
    // Reads at most the still-missing records. It stops early at the buffer's capacity or at a
    // record with no name, which leaves the node incomplete for the next buffer.
    int num = n.getAttributesCount() - n.getAttributesSize();
    while (b.position() < b.capacity() && num-- > 0)
    {
      AttributeNode dsvalue = decodeDataAttributes(n.getName(), b);
      if (dsvalue == null)
        break;
      n.addAttribute(dsvalue);
    }
    return n;
  }

  private static AttributeNode decodeDataAttributes(String parentName, ByteBuffer b) throws NodeParseException
  {
    AttributeNode attr = null;
    // A record is a name, an unsigned byte constraint and an unsigned byte MMS type. These are
    // followed either by a value string or, for a structure, by a byte child count and that many
    // name/constraint/type/value records. A null name returns null, which ends the caller's loop.
    String name = Utils61850.decodeString(b);
    if (name != null)
    {
      FunctionalConstraint fc = FunctionalConstraint.toConstraint(NumberUtils.ubyte(b.get()));
      MmsType type = MmsType.toType(NumberUtils.ubyte(b.get()));
      if (type == MmsType.MMS_STRUCTURE)
      {
        // Children are read one level deep: each child is always read as name, constraint, type
        // and value string, whatever its type.
        int ec = NumberUtils.ubyte(b.get());
        attr = new AttributeNode(parentName, name, fc, type);
        for (int i = 0; i < ec; i++)
        {
          attr.addAttribute(new AttributeNode(parentName, Utils61850.decodeString(b),
                  FunctionalConstraint.toConstraint(NumberUtils.ubyte(b.get())),
                  MmsType.toType(NumberUtils.ubyte(b.get())),
                  Utils61850.decodeString(b)));
        }
      }
      else
      {
        attr = new AttributeNode(parentName, name, fc, type, Utils61850.decodeString(b));
      }
    }
    return attr;
  }

  public int getConfRev()
  {
    return _getint(GO_ConfRev);
  }

  public int getNdsCom()
  {
    return _getint(GO_NdsCom);
  }

  public int getVID()
  {
    return _getint(GO_VID);
  }

  public int getPriority()
  {
    return _getint(GO_PRIORITY);
  }

  public boolean isFixedOffset()
  {
    return _getbool(GO_FixedOffs);
  }

  public boolean isEnabled()
  {
    return _getbool(GO_Ena);
  }

  public int getMaxTime()
  {
    return _getint(GO_MaxTime);
  }

  public int getMinTime()
  {
    return _getint(GO_MinTime);
  }

  public int getAppId()
  {
    return _getint(GO_APPID);
  }

  public String getGoId()
  {
    return _getstr(GO_ID);
  }

  public String getMac()
  {
    return _getstr(GO_Addr);
  }

  public String getMac(char separator)
  {
    String foo = _getstr(GO_Addr);
    StringBuilder sb = new StringBuilder();
    // Splits the string into two-character pieces joined by the separator; for example,
    // "010CCD010001" with ':' gives "01:0C:CD:01:00:01". The value must be present and of even
    // length, because a null throws on length() and an odd length throws at substring.
    for (int i = 0; i < foo.length(); i += 2)
    {
      if (i != 0)
        sb.append(separator);
      sb.append(foo.substring(i, i + 2));
    }
    return sb.toString();
  }

  public String getDatasetName()
  {
    return _getstr(GO_DatSet);
  }

  public String getDatasetShortName()
  {
    String foo = getDatasetName();
    if (foo != null)
    {
      // Example: "LD0/LLN0$DS1" gives "DS1". A name without '$', or null, comes back unchanged.
      int idx = foo.lastIndexOf("$");
      if (idx != -1)
        return foo.substring(idx + 1);
    }
    return foo;
  }

  public int _getint(String key)
  {
    // Returns 0 when the attribute is missing, has no value, or converts to something other than
    // an Integer, so a real 0 and a missing value look the same.
    AttributeNode n = getAttributeByName(key);
    if (n != null)
    {
      String sval = n.getValue();
      if (sval != null)
      {
        Object o = MmsType.toRealValue(n.getMmsType(), sval);
        if (o instanceof Integer)
          return (Integer) o;
      }
    }
    return 0;
  }

  public boolean _getbool(String key)
  {
    // Returns false for a missing attribute, a null value or a non-Boolean conversion, just as a
    // real false would.
    AttributeNode n = getAttributeByName(key);
    if (n != null)
    {
      String sval = n.getValue();
      if (sval != null)
      {
        Object o = MmsType.toRealValue(n.getMmsType(), sval);
        if (o instanceof Boolean)
          return (Boolean) o;
      }
    }
    return false;
  }

  public String _getstr(String key)
  {
    AttributeNode n = getAttributeByName(key);
    if (n != null)
    {
      return n.getValue();
    }
    return null;
  }

  public String getAttributeValueByName(String key)
  {
    // Unlike getAttributeByName, this searches only top-level attributes, so structure members are
    // not found here.
    if (attributes != null)
    {
      for (AttributeNode n : attributes)
      {
        if (n.getName().compareTo(key) == 0)
          return n.getValue();
      }
    }
    return null;
  }

  public AttributeNode getAttributeByName(String key)
  {
    if (attributes != null)
    {
      for (AttributeNode n : attributes)
      {
        // Checks each top-level attribute and then, for a structure, its direct children; the
        // first match in list order wins.
        if (n.getName().compareTo(key) == 0)
          return n;
        if (n.isStructure())
        {
          for (AttributeNode n1 : n.getValues())
          {
            if (n1.getName().compareTo(key) == 0)
              return n1;
          }
        }
      }
    }
    return null;
  }

  public void addAttribute(AttributeNode attr)
  {
    if (attributes == null)
      attributes = new Vector<>();
    // Skips an attribute equal to one already stored. A duplicate therefore does not raise the
    // size, and isComplete keeps waiting for further records.
    if (!attributes.contains(attr))
      attributes.addElement(attr);
  }

  public AttributeNode getLastAttribute()
  {
    return attributes == null ? null : attributes.elementAt(attributes.size() - 1);
  }

  @Override
  public AttributeNode getAttributeAt(int index)
  {
    return attributes == null ? null : attributes.elementAt(index);
  }

  @Override
  public String getValue()
  {
    return "";
  }

  @Override
  public FunctionalConstraint getFunctionalConstraint()
  {
    return fc;
  }

  @Override
  public ModelNodeType getModelNodeType()
  {
    return ModelNodeType.GooseModelType;
  }

  @Override
  public String getFunctionalConstraintName()
  {
    return getFunctionalConstraint().toString();
  }

  @Override
  public String getModelNodeTypeName()
  {
    return getModelNodeType().toString();
  }

  @Override
  public String getDataAttributeTypeName()
  {
    return getDataAttributeType().toString();
  }

  @Override
  public DataAttributeType getDataAttributeType()
  {
    return DataAttributeType.NONE;
  }
}
