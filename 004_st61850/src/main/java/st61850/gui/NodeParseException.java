/*
 * A checked exception with no state of its own, built with or without a detail message.
 */
package st61850.gui;

public class NodeParseException extends Exception {

    public NodeParseException() {
    }

    public NodeParseException(String msg) {
        super(msg);
    }

}
