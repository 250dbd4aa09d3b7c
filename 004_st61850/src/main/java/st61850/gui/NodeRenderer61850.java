/*
 * Renders one row of a node table: every cell reads the Node61850 in column 0 of its row, and the
 * column number picks which property is shown. Column 0 shows the node path and an icon from
 * getNodeIcon; columns 1 to 5 show model type, functional constraint, attribute type, value and
 * address. A single label is reused for every cell, so each call sets its own text, icon,
 * alignment and colours. Unselected rows alternate between the table background and a light blue.
 */
package st61850.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import st.office.utils.Colors;

import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;

public class NodeRenderer61850 extends JLabel implements TableCellRenderer {

  public NodeRenderer61850() {
    init();
  }

  private void init() {
    setHorizontalAlignment(LEFT);
    setOpaque(true);
    setFont(new Font("Sans Serif", Font.PLAIN, 11));
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    // The node always comes from column 0, whatever column is drawn and whatever the value
    // argument holds, so all cells of a row describe the same node.
    Node61850 obj = (Node61850) table.getValueAt(row, 0);
    // Selection colours take precedence; otherwise even rows such as 0 and 2 use the table
    // background and odd rows such as 1 and 3 use the light blue.
    Color bg = isSelected ? table.getSelectionBackground()
                          : ((row % 2 == 0) ? table.getBackground() : Colors.chHARMONIOUS_BLUE_L);
    Color fg = isSelected ? table.getSelectionForeground()
                          : table.getForeground();
    if (obj != null) {
      switch (column) {
        case 0:
          setText(obj.getPath());
          // Alignment and icon are set in every branch because the shared label keeps whatever the
          // previous cell left; the default branch sets no alignment, so it keeps the last one
          // used.
          setHorizontalAlignment(LEFT);
          setIcon( getNodeIcon(obj));
          break;
        case 1:
          setText(obj.getModelNodeTypeName());
          setHorizontalAlignment(CENTER);
          setIcon(null);
          break;
        case 2:
          setText(obj.getFunctionalConstraintName());
          setHorizontalAlignment(CENTER);
          setIcon(null);
          break;
        case 3:
          setText(obj.getDataAttributeTypeName());
          setHorizontalAlignment(LEFT);
          setIcon(null);
          break;
        case 4:
          setText(obj.getValue());
          setHorizontalAlignment(LEFT);
          setIcon(null);
          break;
        case 5:
          setText(obj.getAddress());
          setHorizontalAlignment(LEFT);
          setIcon(null);
          break;
        default:
          setText("");
          setIcon(null);
      }
    } else {
      setText("");
      setIcon(null);
    }
    setBackground(bg);
    setForeground(fg);
    return this;
  }

  private static Icon getNodeIcon(Node61850 obj) {
    // Picks the icon mainly by model type; data objects and GOOSE nodes are further split by
    // subclass, and report nodes by functional constraint.
    switch (obj.getModelNodeType()) {
      case LogicalDeviceModelType:
        return TreeRenderer61850.LD;
      case LogicalNodeModelType:
        return TreeRenderer61850.LN;
      case DataObjectModelType:
        if (obj instanceof GoPubNode) return TreeRenderer61850.GOPUB;
        else if (obj instanceof GoSubNode) return TreeRenderer61850.GOSUB;
        else return TreeRenderer61850.DO;
      case DataAttributeModelType:
        return TreeRenderer61850.DA;
      case RootModelType:
        return TreeRenderer61850.RO;
      case ReportModelType:
          // RP, BR and LG each get their own icon; any other constraint on a report node falls
          // back to the unknown icon.
          switch (obj.getFunctionalConstraint()) {
            case RP:
                return TreeRenderer61850.RP;
            case BR:
                return TreeRenderer61850.BR;
            case LG:
                return TreeRenderer61850.LG;
            default:
                return TreeRenderer61850.UN;
          }
      case DataSetModelType:
          // Any node of data-set model type must be a DsNode, or this cast throws
          // ClassCastException.
          DsNode ds = (DsNode) obj;
          if(ds.isExternal()) return TreeRenderer61850.DSE;
          else return TreeRenderer61850.DS;
      case GooseModelType:
          // A GOOSE node counts as a publisher unless it is a GoSubNode.
          if (obj instanceof GoSubNode) return TreeRenderer61850.GOSUB;
          else return TreeRenderer61850.GOPUB;
      default:
        return TreeRenderer61850.UN;
    }
  }
}
