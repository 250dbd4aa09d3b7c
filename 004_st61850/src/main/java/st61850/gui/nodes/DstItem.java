/*
 * Pairs a configuration node with its table row so that items can be sorted by row and measured by
 * path length.
 */
package st61850.gui.nodes;

import java.util.Comparator;

public class DstItem
{
  private final ConfigNode node;
  private final int row;
  private final int length0;
  /**
   * Orders items by ascending row; equal rows compare as 0.
   */
  private static final Comparator<DstItem> COMPARATOR = (DstItem o1, DstItem o2) ->
  {
    if (o1.row > o2.row)
      return 1;
    else if (o1.row < o2.row)
      return -1;
    else
      return 0;
  };

  public static Comparator<DstItem> getComparator()
  {
    return COMPARATOR;
  }

  public DstItem(ConfigNode node, int row)
  {
    this.node = node;
    this.row = row;
    // Fixed at construction as the node path's length plus three; later path changes are not seen.
    length0 = node.getPath().length() + 3;
  }

  public int length()
  {
    return length0;
  }

  public ConfigNode getNode()
  {
    return node;
  }

  public int getRow()
  {
    return row;
  }

  public String getNodePath()
  {
    String foo = node.getPath();
    // Drops the device prefix but keeps the slash, so "LD0/LLN0.x" yields "/LLN0.x"; a path
    // without '/' is returned whole.
    int idx = foo.indexOf("/");
    if (idx == -1)
      return foo;
    return foo.substring(idx);
  }
}
