/*
 * Defines the report option bits with their values and descriptions, and builds a combined option
 * mask from the attributes of an XML element.
 */
package st61850.protocol;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public enum OptFields {
    RPT_OPT_SEQ_NUM(1, "Report contains sequence number"),
    RPT_OPT_TIME_STAMP(2, "Report contains a report timestamp"),
    RPT_OPT_REASON_FOR_INCLUSION(4, "Report contains reason for inclusion value for each included data set member"),
    RPT_OPT_DATA_SET(8, "Report contains data set object reference"),
    RPT_OPT_DATA_REFERENCE(16, "Report contains data reference for each included data set member"),
    RPT_OPT_BUFFER_OVERFLOW(32, "Report contains buffer overflow flag"),
    RPT_OPT_ENTRY_ID(64, "Report contains entry id"),
    RPT_OPT_CONF_REV(128, "Report contains configuration revision");

    private final int value;
    private final String dsp;

    OptFields(int value, String dsp) {
        this.dsp = dsp;
        this.value = value;
    }

    /**
     * Adds the bit for each known attribute whose value is exactly "true", matched
     * case-sensitively; an absent attribute or another value such as "TRUE" adds nothing. With
     * seqNum and dataSet set to true, the mask is 1 + 8 = 9. An element with no attributes gives
     * 0, and no attribute here sets RPT_OPT_BUFFER_OVERFLOW. The sum equals a bitwise OR, since
     * each bit is added at most once.
     */
    public static int parse(Node n) {
        Node n1;
        int optValue = 0;
        if (n.hasAttributes()) {
            NamedNodeMap nm = n.getAttributes();
            n1 = nm.getNamedItem("seqNum");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_SEQ_NUM.value : 0 : 0;

            n1 = nm.getNamedItem("timeStamp");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_TIME_STAMP.value : 0 : 0;

            n1 = nm.getNamedItem("dataSet");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_DATA_SET.value : 0 : 0;

            n1 = nm.getNamedItem("reasonCode");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_REASON_FOR_INCLUSION.value : 0 : 0;

            n1 = nm.getNamedItem("dataRef");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_DATA_REFERENCE.value : 0 : 0;

            n1 = nm.getNamedItem("entryID");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_ENTRY_ID.value : 0 : 0;

            n1 = nm.getNamedItem("configRef");
            optValue += n1 != null ? n1.getNodeValue().equals("true") ? RPT_OPT_CONF_REV.value : 0 : 0;
        }
        return optValue;
    }

    public int getValue() {
        return value;
    }

    public String getDsp() {
        return dsp;
    }

    /**
     * Exact, case-sensitive match on the description text; unmatched text gives 0, which sets no
     * option bit.
     */
    public static int getValueByDsp(final String dsp){
        for (final OptFields t : OptFields.values()) {
            if (t.getDsp().equals(dsp)) return t.getValue();
        }
        return 0;
    }
}
