/*
 * Names the functional constraint codes by two-letter constants, each carrying a readable
 * description. toString returns that description, so printing ST gives "Status information" rather
 * than "ST"; name() still gives the code.
 */
package st61850.icd.enums;

/**
 * Functional Constraint
 */
public enum FC {
    ST("Status information"),
    MX("Measurands (analogue values)"),
    SP("Setting (outside setting group)"),
    SV("Substitution"),
    CF("Configuration"),
    DC("Description"),
    SG("Setting group"),
    SE("Setting group editable"),
    SR("Service"),
    OR("Operate received"),
    BL("Blocking"),
    EX("Extended definition (application name space)"),
    XX("Representing all DataAttributes as a service parameter");

    private final String dsp;

    FC(String dsp){
        this.dsp= dsp;
    }

    @Override
    public String toString() {
        return dsp;
    }
}
