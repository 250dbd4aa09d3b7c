/*
 * Renders STModel list entries as their getShildic text with an icon. A model with a non-empty hex
 * file path gets the download icon and firebrick text, and any other model gets the model icon.
 * Selected rows take a gold background, and unselected rows alternate a blue tint with the list
 * background.
 */
package st.model.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

import st.model.STModel;
import st.office.utils.Colors;
import st.utils.STModelUtils;

public class STModelListCellRenderer extends DefaultListCellRenderer {

    private static final ImageIcon compIcon = STModelUtils.getIcon("stmodel.png");
    private static final ImageIcon fileIcon = STModelUtils.getIcon("download.png");
    private static final Color FG_HEX = Colors.clFirebrick;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not an STModel throws ClassCastException here, while a null entry is
        // shown as <unknown> with no icon.
        STModel m = (STModel) value;
        Color fg = list.getForeground();
        if (m != null) {
            setText(m.getShildic());
            if (m.getHexFilePath() != null && !m.getHexFilePath().isEmpty()) {
                setIcon(fileIcon);
                fg = FG_HEX;
            } else {
                setIcon(compIcon);
            }
        } else {
            setText("<unknown>");
            setIcon(null);
        }

        if (isSelected) {
            setBackground(Colors.clGold);
            // Selected rows use the selection foreground, so the firebrick hex color shows only on
            // unselected rows.
            setForeground(list.getSelectionForeground());
        } else {
            // Even indexes such as 0, 2 and 4 get the tint, and odd ones keep the list background.
            setBackground(index % 2 == 0 ? Colors.chHARMONIOUS_BLUE : list.getBackground());
            setForeground(fg);
        }

        return this;
    }

}
