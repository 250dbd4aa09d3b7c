/*
 * Renders cells of a tree whose user objects are Node61850 model nodes. Icons are chosen from the
 * node's concrete class and, for configuration nodes, its model type or, for report nodes, its
 * functional constraint. The functional constraint is appended to some labels. Report and
 * non-external data set nodes may be flagged read-only, which recolours the text and prefixes it.
 * The icon constants are public and static, so TreeImpRenderer61850 reuses them.
 */
package st61850.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import st.office.utils.Colors;

import st61850.gui.nodes.AttributeNode;
import st61850.gui.nodes.ConfigNode;
import st61850.gui.nodes.DeviceNode;
import st61850.gui.nodes.DsNode;
import st61850.gui.nodes.DsValueNode;
import st61850.gui.nodes.GoPubNode;
import st61850.gui.nodes.GoSubNode;
import st61850.gui.nodes.Node61850;
import st61850.gui.nodes.ReportNode;
import st61850.gui.nodes.RootNode;
import st61850.protocol.FunctionalConstraint;
import st61850.utils.ST61850Utils;

public class TreeRenderer61850 extends DefaultTreeCellRenderer {
    /**
     * Icons are loaded once, when the class is loaded, and are shared by every renderer instance
     * and by TreeImpRenderer61850.
     */
    public static final ImageIcon VAR = ST61850Utils.getIcon("61850/tree/goatt.png");
    public static final ImageIcon LD = ST61850Utils.getIcon("61850/mip-root.png");
    public static final ImageIcon LN = ST61850Utils.getIcon("61850/tree/ln.png");
    public static final ImageIcon DO = ST61850Utils.getIcon("61850/tree/do.png");
    public static final ImageIcon DA = ST61850Utils.getIcon("61850/tree/da.png");
    public static final ImageIcon RP = ST61850Utils.getIcon("61850/tree/rp.png");
    public static final ImageIcon BR = ST61850Utils.getIcon("61850/tree/br.png");
    public static final ImageIcon DS = ST61850Utils.getIcon("61850/tree/ds.png");
    public static final ImageIcon DSE = ST61850Utils.getIcon("61850/tree/dse.png");
    public static final ImageIcon DSVE = ST61850Utils.getIcon("61850/tree/dsve.png");
    public static final ImageIcon GOPUB = ST61850Utils.getIcon("61850/tree/go.png");
    public static final ImageIcon GOSUB = ST61850Utils.getIcon("61850/tree/gosub.png");
    public static final ImageIcon UN = ST61850Utils.getIcon("61850/tree/un.png");
    public static final ImageIcon LG = ST61850Utils.getIcon("61850/tree/lg.png");
    public static final ImageIcon RO = ST61850Utils.getIcon("61850/root.png");
    private final static Color READ_ONLY_FG = Colors.clMaroon;

    public TreeRenderer61850() {
        init();
    }

    private void init() {
        setFont( new Font("Sans Serif", Font.PLAIN,11));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Only report nodes and non-external data set nodes can set this; every other branch
        // leaves it false.
        boolean isReadOnly=false;
        Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
        // User objects that are not Node61850 keep the superclass's text, icon and colour
        // unchanged.
        if (value != null && (userObject instanceof Node61850)) {
            Node61850 uo = (Node61850) ((DefaultMutableTreeNode)value).getUserObject();

            // The type checks run in order, and only the first matching branch applies.
            if (uo instanceof ConfigNode) {
                switch (uo.getModelNodeType()) {
                    case LogicalDeviceModelType:
                        setIcon(LD);
                        break;
                    case LogicalNodeModelType:
                        setIcon(LN);
                        break;
                    case DataObjectModelType:
                        setIcon(DO);
                        break;
                    case DataAttributeModelType:
                        setIcon(DA);
                        break;
                    case RootModelType:
                        setIcon(RO);
                        break;
                    case ReportModelType:
                        isReadOnly=uo.isReadOnly();
                        setIcon(RP);
                        break;
                    case DataSetModelType: {
                        DsNode n = (DsNode) uo;
                        // An external data set takes the DSE icon and leaves the switch at once,
                        // so its read-only flag is never read.
                        if (n.isExternal()){
                            setIcon(DSE);
                            break;
                        }
                        isReadOnly=uo.isReadOnly();
                        setIcon(DS);
                        break;
                    }
                    // Any model type without its own case shows the UN icon.
                    default:
                        setIcon(UN);
                }
                    // A configuration node whose constraint is not NONE gets that constraint
                    // appended in square brackets after its name; with NONE the text is left
                    // alone.
                    if (uo.getFunctionalConstraint() != FunctionalConstraint.NONE) {
                        setText(getText() + " [" + uo.getFunctionalConstraint() + "]");
                    }
            } else if (uo instanceof ReportNode) {
                ReportNode dn = (ReportNode) uo;
                isReadOnly=dn.isReadOnly();
                // The icon follows the node's functional constraint: RP, BR and LG each map to the
                // icon constant of the same name, and any other constraint maps to UN.
                switch (dn.getFunctionalConstraint()) {
                    case RP:
                        setIcon(RP);
                        break;
                    case BR:
                        setIcon(BR);
                        break;
                    case LG:
                        setIcon(LG);
                        break;
                    default:
                        setIcon(UN);
                }
            } else if (uo instanceof GoPubNode) {
                setIcon(GOPUB);
            } else if (uo instanceof GoSubNode) {
                setIcon(GOSUB);
            } else if (uo instanceof DsNode) {
                DsNode n = (DsNode) uo;
                if (n.isExternal()){
                    setIcon(DSE);
                }else{
                    isReadOnly=n.isReadOnly();
                    setIcon(DS);
                }
            } else if (uo instanceof AttributeNode) {
                setIcon(DA);
                // Unlike the ConfigNode branch, attributes always get the suffix, even when the
                // constraint is NONE.
                setText(getText() + " [" + uo.getFunctionalConstraint() + "]");
            } else if (uo instanceof RootNode) {
                setIcon(RO);
            } else if (uo instanceof DeviceNode) {
                setIcon(LD);
            } else if (uo instanceof DsValueNode){
                setIcon(DSVE);
            }
            // Re-applying getForeground keeps the superclass's selection-dependent colour for
            // nodes that are not read-only.
            setForeground(isReadOnly?READ_ONLY_FG:getForeground());
            if (isReadOnly){
                // The prefix is added last. A read-only configured report named X that has a
                // constraint therefore reads "[RO] - X [constraint]".
                setText("[RO] - "+getText());
            }
        }
        return this;
    }
}
