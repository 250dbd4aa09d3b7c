/*
 * Checked exception for a missing reply; the no-argument form supplies a default Russian message
 * meaning no answer.
 */
package st.utils.protocol;

public class STNotRespondedException extends Exception
{
    public STNotRespondedException()
    {
        super("Нет ответа");
    }
    
    public STNotRespondedException(String msg)
    {
        super(msg);
    }
}
