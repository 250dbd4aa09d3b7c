/*
 * Extends the subscription settings with a Subcodes61850 command and a record string, and
 * overrides the length and text forms to use them.
 */
package st61850.protocol.data;

import st61850.protocol.Subcodes61850;

public class GoSubRecArgs extends GoSubArgs {

    private Subcodes61850 command;
    private String record;

    @Override
    public int getLength() {
        // Uses the goose name and the record but not the data set, and both must be set: goose
        // "GO" and record "R1" give 3 + 3 + 2 + 4 = 12.
        return getGooseName().length() + 1 + record.length() + 1 + 2 + 4;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public Subcodes61850 getCommand() {
        return command;
    }

    public void setCommand(Subcodes61850 command) {
        this.command = command;
    }

    @Override
    public String toString() {
        return "GoSubRecArgs{" +
                "command=" + command +
                ", record=" + record +
                '}';
    }
}
