package st.tests;

import java.net.Socket;

import st.comm.Comm;

/**
 * The connections a Tester works over: an Ethernet socket and the main and extra serial ports.
 */
public class TesterArguments
{
	private final Socket	socket1;
	private final Comm		comm;
	private final Comm		commExt;
	
	/**
	 * The three connections are kept as given; nothing here checks them, so any of them may be
	 * null.
	 */
	public TesterArguments(Socket socket1, Comm comm, Comm commExt)
	{
		this.socket1 = socket1;
		this.comm = comm;
		this.commExt = commExt;
	}
	
	public Socket getSocket1()
	{
		return socket1;
	}
	
	public Comm getComm()
	{
		return comm;
	}
	
	public Comm getCommExt()
	{
		return commExt;
	}
}
