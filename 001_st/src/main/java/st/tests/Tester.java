/*
 * Base for a test run executed as a SwingWorker: subclasses supply the tests and the background
 * work, and report through running, success, progress and failed, which all lead into report.
 * report updates the Test, logs failures and publishes a TestReportItem; Swing passes batches of
 * these to process on the event thread, which appends rows to the TestReportModel or rewrites its
 * last row. Connections come from TesterArguments, so arguments must be set before getSocket,
 * getComm or getCommExt are called.
 */
package st.tests;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.swing.SwingWorker;

import jssc.SerialPortException;

import org.apache.log4j.Logger;

import st.comm.Comm;
import st.tests.report.TestReportItem;
import st.tests.report.TestReportModel;

public abstract class Tester extends SwingWorker<Long, TestReportItem>
{
	private static final Logger	LOGGER				= Logger.getLogger(Tester.class);
	
	private TesterArguments		arguments;
	
	private TestReportModel		model;
	/**
	 * Captured once at construction and stamped on every published item, so all items of one run
	 * share it.
	 */
	private final long			startTime			= System.currentTimeMillis();
	
	/**
	 * -1 marks the value as unset.
	 */
	private int					hws					= -1;
	
	private boolean				serialAsNumber		= false;
	
	private boolean				rs232;
	
	public abstract Test[] getTests();
	
	public abstract long getExecutedTestsMask();
	
	public boolean isRs232()
	{
		return rs232;
	}
	
	public void setRs232(boolean rs232)
	{
		this.rs232 = rs232;
	}
	
	public int getHws()
	{
		return hws;
	}
	
	public void setHws(int hws)
	{
		// A -1 argument is ignored, so once set the value cannot be reset to unset.
		if(hws != -1)
			this.hws = hws;
	}
	
	public Tester(TestReportModel model, TesterArguments arguments, boolean serialAsNumber)
	{
		super();
		
		this.arguments = arguments;
		this.model = model;	
		this.serialAsNumber = serialAsNumber;
	}
	
	public Tester(TestReportModel model)
	{
		// Leaves arguments null; setArguments is required before any connection getter.
		this(model, null, false);
	}
	
	public boolean isSerialAsNumber()
	{
		return serialAsNumber;
	}
	
	public TesterArguments getArguments()
	{
		return arguments;
	}
	
	public TestReportModel getReportModel()
	{
		return model;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public void setArguments(TesterArguments arguments)
	{
		this.arguments = arguments;
	}
	
	public void setReportModel(TestReportModel model)
	{
		this.model = model;
	}
	
	public Socket getSocket()
	{
		return arguments.getSocket1();
	}
	
	public Comm getComm()
	{
		return arguments.getComm();
	}
	
	public Comm getCommExt()
	{
		return arguments.getCommExt();
	}
	
	@Override
	protected void process(List<TestReportItem> chunks)
	{
		// A progress item overwrites the last row instead of adding one, so repeated progress
		// messages update a single line; this assumes a row already exists.
		chunks.forEach(line ->
		{
			if(line.isProgress())
			{
				model.setValueAt(line, model.getRowCount() - 1, 0);
				model.fireTableRowsUpdated(model.getRowCount() - 1, model.getRowCount() - 1);
			}
			else
				model.addRow(new Object[]
				{ line });
		});
	}
	
	protected void running(Test t, int type, String message)
	{
		report(t, message, null, type, STTestStatusEnum.STATUS_RUNNING);
	}
	
	protected void success(Test t, int type, String message)
	{
		report(t, message, null, type, STTestStatusEnum.STATUS_DONE);
	}
	
	protected void progress(Test t, String message)
	{
		// 8 is the report item type for progress lines
		report(t, message, null, 8, STTestStatusEnum.STATUS_RUNNING);
	}
	
	protected void failed(Test t, int type, String message, Exception e)
	{
		report(t, message, e, type, STTestStatusEnum.STATUS_FAILED);
	}
	
	protected void failed(Test t, int type, String message)
	{
		report(t, message, null, type, STTestStatusEnum.STATUS_FAILED);
	}
	
	/**
	 * The success flag of the item is false only for STATUS_FAILED, so running and done both count
	 * as successful.
	 */
	protected void report(Test t, String message, Exception e, int type, STTestStatusEnum status)
	{
		if(status.equals(STTestStatusEnum.STATUS_FAILED))
		{
			if(e != null)
			{
				// The exception message is appended directly to the text, with no separator added.
				message += e.getMessage();
				LOGGER.error(message, e);
			}
			else
				LOGGER.error(message);
		}
		
		if(t != null)
		{
			t.setStatus(status);
			t.setMessage(message);
		}
		
		// Without a Test the item carries -1 in place of its hws value.
		publish(new TestReportItem(startTime, type, message, !status.equals(STTestStatusEnum.STATUS_FAILED), t != null ? t.getHws() : -1));
	}
	
	protected Socket connectEhternet(String address, int port) throws IOException, SerialPortException
	{
		LOGGER.info("try to connect to " + address + ":" + port + "...");
		
		Socket socket = null;
		
		try
		{
			socket = new Socket();
			// No explicit connect timeout is set; the system default applies.
			socket.connect(new InetSocketAddress(address, port));
			
			LOGGER.info("successfully connected to " + address + ":" + port);
			return socket;
		}
		catch(IOException e)
		{
			LOGGER.error("can't connect to " + address + ":" + port + ", " + e);
			// Rethrown after logging, so callers still see the original IOException.
			throw e;
		}
	}
	
	/**
	 * Opens a TCP socket exactly like connectEhternet.
	 */
	protected Socket connectUdp(String address, int port) throws IOException, SerialPortException
	{
		return connectEhternet(address, port);
	}
	
}
