/*
 * Checked exception for malformed data, built with or without a detail message.
 */
package st.utils.protocol;

public class STDataFormatException extends Exception
{
    public STDataFormatException()
    {        
    }

    public STDataFormatException(String msg)
    {
        super(msg);
    }    
}
