/*
 * Holds connection and report settings for tests over Ethernet, RS485 and RS232 and keeps them in
 * an XML file. The constructor writes a default file when the named file is absent and then always
 * parses the file. While parsing, it passes this instance to SettingsHandler, so the field values
 * below are only the starting defaults. store serialises the current field values back to the same
 * file, and setters change only memory until store is called.
 */
package st.tests;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import st.utils.common.IoUtils;
import st.utils.xml.CommonParser;
import st.xml.SettingsHandler;

public abstract class TestSettings
{
	/**
	 * Shared by all instances; failures to write or parse are logged here, never thrown out of the
	 * constructor.
	 */
	private static final Logger				L						= Logger.getLogger(TestSettings.class);
	
	private int								rs485BaudRate			= 19200;
	private int								rs485Port				= 1;
	
	private int								rs232BaudRate			= 115200;
	private int								rs232Port				= 3;
	
	private int								ethPort					= 2404;
	
	private String							ethAddress				= "192.168.17.212";
	
	private String							reportDirectory			= ".\\report";
	private String							reportFileType			= "pdf";
	
	private String							hexFileDir				= ".\\hex";
	
	/**
	 * Both store and load use this one path, so a stored file is the one read at the next
	 * construction.
	 */
	private final String					propertiesFileName;
	
	public TestSettings(String propertiesFileName, boolean st450)
	{
		super();
		this.propertiesFileName = propertiesFileName;
	
		// Only existence is checked, so an existing but malformed file is not replaced; load then
		// logs the parse error and the defaults stay.
		File f = new File(propertiesFileName);
		if(!f.exists())
			createDefault(st450);

		// Runs even when createDefault failed to write, in which case load logs an error and
		// returns false.
		load();
	}
	
	/**
	 * The flag only picks which of two fixed Ethernet addresses goes into the new file; every
	 * other value keeps its field default.
	 */
	protected void createDefault(boolean st450)
	{
		ethAddress = st450 ? "192.168.17.231" : "192.168.17.212";
		
		try
		{
			// A write failure is only logged, leaving the object usable with in-memory defaults.
			store();
		}
		catch(IOException ex)
		{
			L.warn("Can't create default test settings file (" + propertiesFileName + ")", ex);
		}
	}

	/**
	 * Returns true only when parsing completes; any I/O or SAX error yields false with the fields
	 * left as they were.
	 */
	public boolean load()
	{
		try
		{
			CommonParser p = new CommonParser();
			p.xmlParse(propertiesFileName, new SettingsHandler(this));
			return true;
		}
		catch(IOException | SAXException e)
		{
			L.error("Error parsing settings file (" + propertiesFileName + ").", e);
			return false;
		}
	}

	public String getHexFileDir()
	{
		return hexFileDir;
	}
	
	public void setHexFileDir(String hexFileDir)
	{
		this.hexFileDir = hexFileDir;
	}
	
	/**
	 * Builds the whole document by string concatenation with each field inserted as an attribute
	 * value, then overwrites the file in one write.
	 */
	public final void store() throws IOException
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1251\"?>");
	
		sb.append("<!--\n report-directory - папка для сохранения отчетов об ощибках тестирования\n"
				+ " report-file-type - тип файла отчета об ошибках\n"
				+ "\tpdf - файл в формате PDF\n"
				+ "\thtml - файл в формате HTML\n"
				+ "\ttxt - обычный тектовый файл\n-->\n");
		
		sb.append("<test-settings report-directory='" + reportDirectory + "' report-file-type='" + reportFileType + "'>");
		
		sb.append(
				"<!--\n\tНастройки параметров для проведения тестов по интерфейсам Ethernet\n"
						+ "\tport - порт подключения\n"
						+ "\taddress - IP адрес модуля ТСУ\n-->");
		sb.append("\t<eth port='" + ethPort + "' address='" + ethAddress + "'/>");
		
		sb.append(
				"<!--\n\tНастройки параметров для проведения тестов по интерфейсам RS485\n"
						+ "\tport - порт подключения\n"
						+ "\tbaudrate - скорость обмена\n-->");
		sb.append("\t<rs485 port='" + rs485Port + "' baudrate='" + rs485BaudRate + "'/>");
		
		sb.append(
				"<!--\n\tНастройки параметров для проведения тестов по интерфейсам RS232 технологический разъем\n"
						+ "\tport - порт подключения\n"
						+ "\tbaudrate - скорость обмена\n"
						+ " hex - папка HEX файлов программ\n-->");
		// The hex directory travels as an attribute of the rs232 element rather than as its own
		// element.
		sb.append("\t<rs232 port='" + rs232Port + "' baudrate='" + rs232BaudRate + "' hex='" + hexFileDir + "'/>");

		sb.append("</test-settings>");
		
		IoUtils.writeFile(propertiesFileName,sb.toString());
	}

	public String getReportFileType()
	{
		return reportFileType;
	}

	public void setReportFileType(String reportFileType)
	{
		this.reportFileType = reportFileType;
	}

	public String getReportDirectory()
	{
		return reportDirectory;
	}

	public void setReportDirectory(String reportDirectory)
	{
		this.reportDirectory = reportDirectory;
	}

	public int getRs485BaudRate()
	{
		return rs485BaudRate;
	}
	
	public int getRs232BaudRate()
	{
		return rs232BaudRate;
	}

	public void setRs485BaudRate(int rs485BaudRate)
	{
		this.rs485BaudRate = rs485BaudRate;
	}
	
	public void setRs232BaudRate(int rs232BaudRate)
	{
		this.rs232BaudRate = rs232BaudRate;
	}
	
	public int getRs485Port()
	{
		return rs485Port;
	}
	
	public int getRs232Port()
	{
		return rs232Port;
	}
	
	public void setRs485Port(int rs485Port)
	{
		this.rs485Port = rs485Port;
	}
	
	public void setRs232Port(int rs232Port)
	{
		this.rs232Port = rs232Port;
	}
	
	public int getEthPort()
	{
		return ethPort;
	}
	
	public void setEthPort(int ethPort)
	{
		this.ethPort = ethPort;
	}
	
	public String getEthAddress()
	{
		return ethAddress;
	}
	
	public void setEthAddress(String ethAddress)
	{
		this.ethAddress = ethAddress;
	}
}
