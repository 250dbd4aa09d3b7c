/*
 * Common view of a model node: its device, parent and name, long and short path and address forms,
 * value, constraint and types with their display names, and indexed access to child attributes.
 */
package st61850.gui.nodes;

import st61850.protocol.DataAttributeType;
import st61850.protocol.FunctionalConstraint;
import st61850.protocol.ModelNodeType;

public interface Node61850
{
  boolean isReadOnly();

  String getName();

  String getDeviceName();

  String getParentName();

  String getPath();

  String getShortPath();

  String getAddress();

  String getShortAddress();

  String getValue();

  String getFunctionalConstraintName();

  String getModelNodeTypeName();

  String getDataAttributeTypeName();

  FunctionalConstraint getFunctionalConstraint();

  ModelNodeType getModelNodeType();

  DataAttributeType getDataAttributeType();

  /**
   * Valid indexes run from 0 to getAttributesSize() minus one.
   */
  AttributeNode getAttributeAt(int index);

  int getAttributesSize();
}
