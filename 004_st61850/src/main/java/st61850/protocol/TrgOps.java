/*
 * Holds the report trigger options as single-bit flags and builds an integer trigger mask from
 * them. parse reads boolean attributes from an XML DOM element and ORs the matching bits together.
 * getValueByDsp maps a description text back to its bit.
 */
package st61850.protocol;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public enum TrgOps {
	TRG_OPT_DATA_CHANGED (1, "Report will be triggerd when data changes"),
    TRG_OPT_QUALITY_CHANGED (2,"Report will be triggered when quality changes"),
    TRG_OPT_DATA_UPDATE (4,"Report will be triggered when data is updated"),
    TRG_OPT_INTEGRITY (8,"Report will be triggered periodically"),
    TRG_OPT_GI (16,"Report will be triggered by GI (general interrogation) request");

    private final int value;
    private final String dsp;

    private TrgOps(int value, String dsp) {
    	this.dsp = dsp;
        this.value = value;
    }
    
    /**
     * Sums one flag per recognised attribute. Because each value is a different power of two, the
     * sum equals a bitwise OR; for example dchg="true" gi="true" yields 1 + 16 = 17. The parameter
     * n is reused to hold each attribute node in turn.
     */
    public static int parse(Node n) {
		NamedNodeMap nm;
		int trgValue = 0;
		
		if (n.hasAttributes()) {
			nm = n.getAttributes();
			n = nm.getNamedItem("dchg");
       		// Only the exact text "true" sets a bit; "TRUE", "1" or a missing attribute adds 0.
       		trgValue += n != null ? (n.getNodeValue().equals("true") ? TrgOps.TRG_OPT_DATA_CHANGED.value : 0) : 0;         
       		n = nm.getNamedItem("qchg");
		    trgValue += n != null ? (n.getNodeValue().equals("true") ? TrgOps.TRG_OPT_QUALITY_CHANGED.value : 0) : 0;		
		    n = nm.getNamedItem("dupd");
		    trgValue += n != null ? (n.getNodeValue().equals("true") ? TrgOps.TRG_OPT_DATA_UPDATE.value : 0) : 0;		
		    n = nm.getNamedItem("period");
		    trgValue += n != null ? (n.getNodeValue().equals("true") ? TrgOps.TRG_OPT_INTEGRITY.value : 0) : 0;
		    n = nm.getNamedItem("gi");
		    trgValue += n != null ? (n.getNodeValue().equals("true") ? TrgOps.TRG_OPT_GI.value : 0) : 0;
		}
		
		return trgValue;
	}

    public int getValue() {
		return value;
	}
    
	public String getDsp() {
		return dsp;
	}
	
	/**
	 * Exact, case-sensitive match on the description text. An unknown text returns 0, which is
	 * indistinguishable from an empty trigger mask.
	 */
	public static int getValueByDsp(String dsp) {
		for (TrgOps t : TrgOps.values()) {
			if (t.getDsp().equals(dsp))
				return t.getValue();
		}	
		return 0;
	}

}
