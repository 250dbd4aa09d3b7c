/*
 * Serves as the base for configuration panels that exchange ST450 packet data, with subclasses
 * supplying setData, getData and setPacket. A header given at construction is the prefix of a
 * title string: clear marks it as having no data, and updateTitle stamps the current time and
 * repaints. The panel also gets a 4-pixel empty margin, and subclasses get a helper for etched
 * titled borders.
 */
package st450.gui;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import st.office.gui.OfficePanel;
import st.utils.common.TimeUtils;

import st450.protocol.ST450Packet;
import st450.protocol.ST450PacketData;

public abstract class CfgPanel extends OfficePanel {

    /**
     * Fixed prefix from the constructor; clear and updateTitle build every title they set from it.
     */
    private final String defaultHeader;
    /**
     * Stays null until setTitle, clear or updateTitle is called.
     */
    private String mainTitle;

    public abstract void setData(ST450PacketData data);

    public abstract ST450PacketData getData();

    public abstract void setPacket(ST450Packet packet);

    public String getTitle() {
        return mainTitle;
    }

    public void setTitle(String title) {
        this.mainTitle = title;
    }

    /**
     * Only the title text changes here; clearing the panel contents is left to subclasses.
     */
    public void clear() {
        this.mainTitle = this.defaultHeader + ": НЕТ ДАННЫХ";
    }

    /**
     * initialize runs inside this constructor, before any subclass fields are assigned.
     */
    public CfgPanel(String header) {
        super(new BorderLayout(2, 2));
        this.defaultHeader = header;
        initialize();
    }

    public void updateTitle() {
        // The current time is formatted through TimeUtils and appended after the header and an
        // "updated" label.
        String foo = TimeUtils.formatTime(new Date(), true);
        setTitle(this.defaultHeader + ": обновлено " + foo); 
        repaint();
    }
            
    /**
     * Produces a lowered etched line carrying the given title, for subclasses to put around
     * sections.
     */
    protected Border createBorder(String title) {
        return BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title);
    }
    

    private void initialize() {
        this.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
    }
}
