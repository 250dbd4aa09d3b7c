/*
 * Checked exception that carries an ST450Error and uses its description as the message, with
 * optional detail appended in parentheses; the no-argument form leaves the error null.
 */
package st450.protocol;

public class PacketErrorException extends Exception {
    private ST450Error error;

    public PacketErrorException() {
    }

    public PacketErrorException(ST450Error error) {
        super(error.getDescription());
        this.error = error;
    }

    public PacketErrorException(ST450Error error, String descr) {
        super(error.getDescription() + " (" + descr + ")");
        this.error = error;
    }

    public ST450Error getError() {
        return error;
    }
}
