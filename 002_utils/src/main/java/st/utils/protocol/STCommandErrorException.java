package st.utils.protocol;

import st.utils.protocol.st500.ST500Error;

/**
 * The device answered a command with an error code.
 */
public class STCommandErrorException extends Exception
{
    public STCommandErrorException(String message)
    {
        super(message);
    }

    /**
     * subcode is the command the error answers (a protocol's own subcode type).
     */
    public STCommandErrorException(ST500Error error, Object subcode)
    {
        // The subcode's toString() goes into the message, so a null subcode prints as "null".
        super(error.getDescription() + " (" + subcode + ")");
    }
}
