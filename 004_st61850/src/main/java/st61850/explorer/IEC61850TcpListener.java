/*
 * Callback receiving each connected or disconnected change reported by IEC61850Tcp.
 */
package st61850.explorer;

public interface IEC61850TcpListener {

    public void stateChanged(boolean connected);
    
}
