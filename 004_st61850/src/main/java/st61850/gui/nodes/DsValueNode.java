/*
 * Models one data-set entry parsed from a "device/parent$FC$...$leaf" reference string. The
 * constructor works out every name, address and path once, and the getters only return those
 * fields. Value, index and alias stay mutable for editing, and the data attribute type is mapped
 * from its integer code once. An entry has no child attributes, always reports itself as a data
 * attribute node, and displays either its full path or only its leaf name depending on the
 * external flag.
 */
package st61850.gui.nodes;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public class DsValueNode implements Node61850
{
  private static final Logger log = Logger.getLogger(DsValueNode.class);
  private String value;
  private int index;
  private String alias;
  private FunctionalConstraint fc = FunctionalConstraint.NONE;
  private final String deviceName;
  private String parentName;
  private String name;
  private String address;
  private final String path;
  private final boolean external;
  private final DataAttributeType dataAttrType;

  /**
   * Splits on '/' and then on '$'. Token 1 becomes parentName, token 2 the functional constraint,
   * and the last token the leaf name; tokens in between go into both strings. Example:
   * "LD0/MMXU1$MX$TotW$mag$f" gives parentName "MMXU1", name "f", path "LD0/MMXU1.TotW.mag.f" and
   * address "LD0/MMXU1$" + fc + "$TotW$mag$f". The name needs a '/', and the tail needs at least
   * three tokens for name to be set.
   */
  public DsValueNode(String name, int index, String alias, String value, int dataAttrType, boolean external)
  {
    String[] split = name.split("/");
    deviceName = address = split[0];
    this.dataAttrType = DataAttributeType.toType(dataAttrType);
    StringTokenizer tk = new StringTokenizer(split[1], "$");
    int count = 1;
    int last = tk.countTokens();
    StringBuilder sba = new StringBuilder(deviceName + "/");
    StringBuilder sbp = new StringBuilder(deviceName + "/");
    while (tk.hasMoreTokens())
    {
      String token = tk.nextToken();
      if (count == 1)
      {
        parentName = token;
        sba.append(parentName);
        sbp.append(parentName);
      }
      else if (count == 2)
      {
        fc = FunctionalConstraint.toConstraint(token);
        sba.append("$");
        // The address carries the constraint in its parsed string form, while the path leaves it
        // out entirely.
        sba.append(fc);
      }
      else
      {
        if (count == last)
        {
          this.name = token;
          sba.append("$");
          sba.append(this.name);
          sbp.append(".");
          sbp.append(this.name);
        }
        else
        {
          sba.append("$");
          sba.append(token);
          sbp.append(".");
          sbp.append(token);
        }
      }
      count++;
    }
    path = sbp.toString();
    address = sba.toString();
    this.value = value;
    this.index = index;
    this.alias = alias;
    this.external = external;
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  public boolean isExternal()
  {
    return external;
  }

  @Override
  public String toString()
  {
    // External entries display the full dotted path including the device; other entries display
    // only the leaf name.
    return external ? path : name;
  }

  @Override
  public FunctionalConstraint getFunctionalConstraint()
  {
    return fc;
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
    // String.replace removes every occurrence of the device name, so "LD0/MMXU1$MX$f" becomes
    // "/MMXU1$MX$f".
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

  @Override
  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public int getIndex()
  {
    return index;
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  public String getAlias()
  {
    return alias;
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  @Override
  public int getAttributesSize()
  {
    return 0;
  }

  @Override
  public AttributeNode getAttributeAt(int index)
  {
    return null;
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
    return dataAttrType.toString();
  }

  @Override
  public ModelNodeType getModelNodeType()
  {
    return ModelNodeType.DataAttributeModelType;
  }

  @Override
  public DataAttributeType getDataAttributeType()
  {
    return dataAttrType;
  }
}
