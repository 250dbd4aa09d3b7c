/*
 * Checked exception for a malformed packet that can also carry an arbitrary error object, whose
 * toString text becomes the exception message.
 */
package st.utils.protocol;

public class STPacketFormatException extends Exception
{
    private Object error;
    
    public STPacketFormatException()
    {
        super();
    }
    
    public STPacketFormatException(String message)
    {
        super(message);
    }
    
    public STPacketFormatException(Object error)
    {
        // The error argument must be non-null, since its toString is called before the field is
        // set.
        super(error.toString());

        this.error = error;
    }
    
    public STPacketFormatException(Object error, String descr)
    {
        // For example, an error printing Bad with descr short gives the message Bad (short).
        super(error.toString() + " (" + descr + ")");
        
        this.error = error;
    }

    /**
     * Null when the exception was built with the no-argument or message-only constructors.
     */
    public Object getError()
    {
        return error;
    }    
}
