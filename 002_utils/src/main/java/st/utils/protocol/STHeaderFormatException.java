/*
 * Checked exception for a malformed header, built with or without a detail message.
 */
package st.utils.protocol;

public class STHeaderFormatException extends Exception
{
    public STHeaderFormatException()
    {
        super();
    }
    
    public STHeaderFormatException(String msg)
    {
        super(msg);
    }
}
