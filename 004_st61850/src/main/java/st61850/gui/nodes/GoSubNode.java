/*
 * Models a GOOSE subscription read in pieces from binary replies. parseToGooseNode creates the
 * node from a header and adds three local attributes holding the appId, Ethernet number and data
 * set name. It then appends trigger records until restAttributes reaches zero, possibly across
 * several buffers fed with the same node. A record without a name marks the node invalid and stops
 * reading. getCommandArguments passes along how many device records the node already holds.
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

public class GoSubNode implements Node61850
{
  private static final Logger log = Logger.getLogger(GoSubNode.class);
  private Vector<AttributeNode> attributes;
  private final int attributesCount;
  private final String extDataSetName;
  private final String deviceName;
  private final String parentName;
  private final String name;
  private final String address;
  private final String path;
  private final int appId;
  private final int ethernetNum;
  private final FunctionalConstraint fc;
  /**
   * Starts as true and is cleared only by invalidate, which a nameless record triggers in
   * parseToGooseNode, or by setValid.
   */
  private boolean valid = true;

  /**
   * Dots are turned into '$' before splitting; the first token becomes the parent and the
   * remaining tokens are rejoined with '$'. Example: "LD0/LLN0.Sub$1" gives parentName "LLN0",
   * name "Sub$1", path "LD0/LLN0.Sub$1" and address "LD0/LLN0$Sub$1". At least two tokens are
   * needed after the '/'.
   */
  public GoSubNode(String name, String dataset, int appId, int ethernetNum, int attributesCount)
  {
    String[] split = name.split("/");
    deviceName = split[0];
    extDataSetName = dataset;
    StringTokenizer tk = new StringTokenizer(split[1].replace(".", "$"), "$");
    parentName = tk.nextToken();
    String x = tk.nextToken();
    while (tk.hasMoreTokens())
    {
      x = x + "$" + tk.nextToken();
    }
    this.name = x;
    this.appId = appId;
    this.attributesCount = attributesCount;
    path = deviceName + "/" + parentName + "." + this.name;
    address = deviceName + "/" + parentName + "$" + this.name;
    this.ethernetNum = ethernetNum;
    this.fc = FunctionalConstraint.GO;
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  public boolean isValid()
  {
    return valid;
  }

  public void setValid(boolean valid)
  {
    this.valid = valid;
  }

  public void invalidate()
  {
    setValid(false);
  }

  public String getDatasetName()
  {
    return extDataSetName;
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
    // Returns the full path including the device, unlike getShortAddress, which strips the device
    // name.
    return getPath();
  }

  @Override
  public String getPath()
  {
    return path;
  }

  public int getAppId()
  {
    return appId;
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

  public static Arguments getCommandArguments(GoSubNode d)
  {
    if (d == null)
      return new Arguments(2, Subcodes61850.SUBCODE_READ_GOSUB_CFG, 1);
    String dname = d.getAddress();
    // attNum is the number of device records held. For example, with a count of 5 and a size of 6
    // (three local plus three read), rest is 2 and attNum is 3. The length argument is the name
    // length plus 4.
    int attNum = d.getAttributesCount() - restAttributes(d);
    log.debug("Ask GOSUB: [" + attNum + "] " + dname);
    return new Arguments(dname.length() + 4, Subcodes61850.SUBCODE_READ_GOSUB_CFG, 1, dname, attNum);
  }

  public static Arguments getCommandArguments(String goosSubName)
  {
    // A bare name reports zero records held.
    return new Arguments(goosSubName.length() + 4, Subcodes61850.SUBCODE_READ_GOSUB_CFG, 1, goosSubName, 0);
  }

  public boolean isComplete()
  {
    return !needMoreAttributes(this);
  }

  private static boolean needMoreAttributes(GoSubNode n)
  {
    return restAttributes(n) != 0;
  }

  // the three locally added attributes (AppId, EthernetNum, DatSet) are not part of attributesCount
  private static int restAttributes(GoSubNode n)
  {
    // Example: with a count of 5, a fresh node of size 3 gives 5; after five records the size is 8
    // and the result is 0.
    return n.getAttributesCount() - n.getAttributesSize() + 3;
  }

  public static GoSubNode parseToGooseNode(ByteBuffer b, GoSubNode n) throws NodeParseException
  {
    // A null node, or one with nothing left to read, makes the buffer start with a new header. The
    // header is a name string, a data set string, an unsigned short appId, an unsigned byte
    // Ethernet number and an unsigned byte count, read left to right.
    if (n == null || !needMoreAttributes(n))
    {
      n = new GoSubNode(
              Utils61850.decodeString(b),
              Utils61850.decodeString(b),
              NumberUtils.ushort(b.getShort()),
              NumberUtils.ubyte(b.get()),
              NumberUtils.ubyte(b.get())
      );
      // These three must be added right after construction because restAttributes offsets them
      // with its +3; a null data set becomes the text "null" through string concatenation.
      n.addAttribute(new AttributeNode(n.getPath(), "AppId", FunctionalConstraint.MX, MmsType.MMS_UNSIGNED, "" + n.getAppId()));
      n.addAttribute(new AttributeNode(n.getPath(), "EthernetNum", FunctionalConstraint.MX, MmsType.MMS_UNSIGNED, "" + n.getEthernetNum()));
      n.addAttribute(new AttributeNode(n.getPath(), "DatSet", FunctionalConstraint.MX, MmsType.MMS_VISIBLE_STRING, "" + n.getDatasetName()));
    }
    int num = restAttributes(n);
    // Stops at the buffer's capacity, once the missing count is used up, or at a nameless record,
    // which invalidates the node.
    while (b.position() < b.capacity() && num-- > 0)
    {
      AttributeNode dsvalue = decodeDataAttributes(n.getName(), b);
      if (dsvalue == null)
      {
        n.invalidate();
        break;
      }
      n.addAttribute(dsvalue);
    }
    return n;
  }

  private static AttributeNode decodeDataAttributes(String parentName, ByteBuffer b) throws NodeParseException
  {
    AttributeNode attr = null;
    // Each record is a trigger string followed by a name string; a null name returns null and ends
    // the node's records.
    String trigger = Utils61850.decodeString(b);
    String name = Utils61850.decodeString(b);
    if (name != null)
    {
      // A trailing "[XX]" on the trigger supplies the constraint from the two characters after
      // '['; otherwise MX is used. Example: "LD0/GGIO1$stVal[ST]" takes its constraint from "ST"
      // and keeps the trigger "LD0/GGIO1$stVal".
      int idx = trigger.lastIndexOf("[");
      FunctionalConstraint fc;
      if (idx == -1)
        fc = FunctionalConstraint.MX;
      else
      {
        fc = FunctionalConstraint.toConstraint(trigger.substring(idx + 1, idx + 3));
        trigger = trigger.substring(0, idx);

      }
      // The trigger becomes the attribute name and the second string becomes its value.
      attr = new AttributeNode(parentName, trigger, fc, MmsType.MMS_GOSUB_REC, name);
    }
    return attr;
  }

  public String getAttributeValueByName(String key)
  {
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
    // Skips an attribute equal to one already stored, so a duplicate leaves the size and
    // restAttributes unchanged.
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
