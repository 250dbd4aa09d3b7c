/*
 * Collects a data set name and an ordered list of unique variable names, each with a
 * DataAttributeType, in two parallel Vectors that getVarName and getDataAttributeType read by the
 * same index; getLength derives a size from the name lengths.
 */
package st61850.protocol.data;

import java.util.Vector;

import st61850.protocol.DataAttributeType;

public class DsImpArgs {

    private String dsName;

    private Vector<DataAttributeType> types = new Vector<>();
    private Vector<String> vars = new Vector<>();

    public DsImpArgs(String dsName) {
        this.dsName = dsName;
    }

    /**
     * Each string adds its length plus three: data set "DS1" with vars "a" and "bc" gives 6 + 4 +
     * 5 = 15.
     */
    public int getLength() {
        int len = dsName.length() + 1 + 2;
        for (String s : vars)
            len += s.length() + 1 + 2;

        return len;
    }

    /**
     * A name already present is ignored together with its type, so the first type given for a name
     * wins and both Vectors keep the same size and index order.
     */
    public void addVar(DataAttributeType type, String name) {
        if (!vars.contains(name)) {
            vars.addElement(name);
            types.addElement(type);
        }
    }

    public String getDataSetName() {
        return dsName;
    }

    public int getVarsCount() {
        return vars.size();
    }

    public DataAttributeType getDataAttributeType(int index) {
        return types.elementAt(index);
    }

    @Override
    public String toString() {
        return "DsImpArgs{" +
                "length=" + getLength() +
                ", dsName=" + dsName +
                ", types=" + types +
                ", vars=" + vars +
                '}';
    }

    public String getVarName(int index) {
        return vars.elementAt(index);
    }
}
