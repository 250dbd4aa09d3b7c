/*
 * Fixes the widths of the IED settings tree's columns by the order in which they are added. The
 * first column gets a 200-pixel minimum. The second and third are fixed at 30 pixels, the fourth
 * at 80, and the fifth and sixth get minimums of 120 and 100.
 */
package st61850.gui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Настройка столбцов дерева настроки IED.
 */
public class ColumnModel61850 extends DefaultTableColumnModel {

    /**
     * Zero-based index of the next column to be added. It only grows, so any column added after
     * the sixth keeps its default widths, even if earlier columns were removed.
     */
    private int count = 0;

    /**
     * Добавить столбец, задав ширину по его порядковому номеру.
     */
    @Override
    public void addColumn(TableColumn tc) {
        // Setting a minimum above the current width raises the width, and setting a maximum below
        // it lowers the width, so equal minimum and maximum pin the column to that size.
        switch (count) {
            case 0:
                tc.setMinWidth(200);
                break;
            case 1:
            case 2:
                tc.setMinWidth(30);
                tc.setMaxWidth(30);
                break;
            case 3:
                tc.setMinWidth(80);
                tc.setMaxWidth(80);
                break;
            case 4:
                tc.setMinWidth(120);
                break;
            case 5:
                tc.setMinWidth(100);
                break;
        }
        count++;
        // Widths are set before the column is registered, so listeners told of the addition
        // already see the final sizes.
        super.addColumn(tc);
    }

}
