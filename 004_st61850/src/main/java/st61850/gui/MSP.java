/*
 * Shows the fields of one MemoryState in labelled text fields, one row per value. The constructor
 * lays out the rows and then fills them through setMemoryState. That method stores the state and
 * rewrites every field, so calling it again refreshes the panel, and getMemoryState returns
 * whatever state was set last.
 */
package st61850.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import st.office.gui.OfficePanel;
import st.office.utils.OfficeUtils;

import st61850.protocol.data.MemoryState;

public class MSP extends OfficePanel {

    private final JTextField txtAddress = Utils61850.createTextField();
    private final JTextField txtSize = Utils61850.createTextField();
    private final JTextField txtAllocated = Utils61850.createTextField();
    private final JTextField txtFlags = Utils61850.createTextField();
    private final JTextField txtBadIndex = Utils61850.createTextField();
    private final JTextField txtBadCount = Utils61850.createTextField();
    private final JTextField txtObjectCount = Utils61850.createTextField();
    /**
     * Holds the last state given to setMemoryState.
     */
    private MemoryState ms;

    /**
     * ms must not be null, because setMemoryState dereferences it straight away.
     */
    public MSP(MemoryState ms) {
        init(ms);
    }

    private void init(MemoryState ms) {
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(4, 4, 4, 4));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.ipady = 4;
        gbc.ipadx = 4;
        gbc.fill = GridBagConstraints.BOTH;
        int y = 0;
        add(new JLabel("Адрес в памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtAddress, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Размер памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtSize, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Занято памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtAllocated, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Флаг состояния памяти:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtFlags, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Индекс объекта с ошибкой:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtBadIndex, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Количество объектов с ошибками:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtBadCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        add(new JLabel("Количество объектов:"), OfficeUtils.bc(gbc, 0, y, 1, 1, 0, 0));
        add(txtObjectCount, OfficeUtils.bc(gbc, 1, y++, 1, 1, 1, 0));

        // The glue spans both columns with weighty 1 and takes up the extra height, which keeps
        // the rows packed at the top.
        add(Box.createVerticalGlue(), OfficeUtils.bc(gbc, 0, y++, 2, 1, 1, 1));

        setMemoryState(ms);
    }

    public MemoryState getMemoryState() {
        return ms;
    }

    public void setMemoryState(MemoryState ms) {
        this.ms = ms;
        // %4X pads with spaces, not zeros, and uses upper case: an address of 31 shows as "0x
        // 1F". Values longer than four digits are not cut off.
        txtAddress.setText(String.format("0x%4X", Long.valueOf(ms.getAddress())));
        txtSize.setText("" + ms.getSize());
        txtAllocated.setText("" + ms.getAllocated());
        // Shown in binary without leading zeros: flags 5 give "101".
        txtFlags.setText(Integer.toBinaryString(ms.getFlags()));
        txtBadIndex.setText("" + ms.getBadIndex());
        txtBadCount.setText("" + ms.getBadCount());
        txtObjectCount.setText("" + ms.getObjectCount());
    }
}
