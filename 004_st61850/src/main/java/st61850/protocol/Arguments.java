/*
 * Holds one request's subcode, option, declared length and payload objects, and stamps each
 * instance with a sequence number taken from a counter shared by all instances.
 */
package st61850.protocol;

public class Arguments {
    /**
     * Shared counter holding the last number handed out; it starts at 1, so the first instance
     * created gets 2.
     */
    private static byte number = 1;
    private final byte thisnumber;
    private final Subcodes61850 subcode;
    private final int option;
    private final int length;
    private final Object[] args;

    public Arguments(int length, Subcodes61850 subcode, int option, Object... args) {
        // Numbers cycle 2, 3, ..., 126 and then 1, 2 again: once the counter reaches 126 it resets
        // instead of incrementing.
        if (number >= 126) {
            number = 1;
        } else {
            number++;
        }
        this.thisnumber = number;
        this.args = args;
        this.subcode = subcode;
        this.option = option;
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public static int getNumber() {
        return number;
    }

    public int getArgumentsNumber() {
        return thisnumber;
    }

    public Subcodes61850 getSubcode() {
        return subcode;
    }

    public int getOption() {
        return option;
    }

    public Object[] getArgs() {
        return args;
    }

    public String toString() {
        return "Arguments(" + thisnumber + ") {subcode=" + subcode + ", option=" + option + ", length=" + length + ", args={" + str(args) + '}';
    }

    /**
     * Each object is followed by a semicolon, so the arguments 5 and "a" print as "5;a;".
     */
    private static String str(Object... obj) {
        StringBuilder sb = new StringBuilder();
        for (Object o : obj) {
            sb.append(o).append(";");
        }
        return sb.toString();
    }

}
