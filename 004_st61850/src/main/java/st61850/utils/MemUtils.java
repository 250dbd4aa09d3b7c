/*
 * Saves and loads module memory dumps as one Java-serialized MemoryDumpTotal per file, chosen
 * through IoUtils file dialogs. The JComponent and Window overloads differ only in which parent
 * the file chooser receives. Loading reads through openDumpStream, which limits the classes
 * deserialization may create. It then checks the dump against the module's MemoryStateResult
 * section sizes and the expected model string, marking the object valid or wrong-model before
 * returning it. A cancelled choice, a refusal or a failure yields false or null rather than an
 * exception.
 */
package st61850.utils;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import st.utils.common.IoUtils;

import st61850.gui.MemoryDumpPreviewDialog;
import st61850.protocol.data.MemoryDumpTotal;
import st61850.protocol.data.MemoryStateResult;

public class MemUtils {
	
	private static final Logger logger = Logger.getLogger(MemUtils.class);

	public static boolean downloadMemoryDump(JComponent view, MemoryDumpTotal total) {
		FileOutputStream file = IoUtils.selectOutputFile(view, "ST450/ST500 Memory dump file", "stmd", ST61850Utils.getIcon("61850/drive-download.png"));
		if (file != null) {
			try {
				ObjectOutputStream out = new ObjectOutputStream(file);
				// The whole dump is written as a single object, matching the single readObject in
				// uploadMemoryDump, so the file holds exactly that one object.
				out.writeObject(total);
				out.close();
				file.close();
				JOptionPane.showMessageDialog(view, "Содержимое памяти модуля сохранено в файл!", "Memory dump", JOptionPane.INFORMATION_MESSAGE);
				return true;
			} catch (IOException e) {
				// The error dialog shows the exception text on a second, red line; the caller only
				// sees false.
				JOptionPane.showMessageDialog(view, "<html>Ошибки при сохранении содержимого памяти модуля в файл!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return false;
	}
	
	public static boolean downloadMemoryDump(Window view, MemoryDumpTotal total) {
		// The file chooser gets null as its parent, so only the message boxes are placed over the
		// given window.
		FileOutputStream file = IoUtils.selectOutputFile(null, "ST450/ST500 Memory dump file", "stmd", ST61850Utils.getIcon("61850/drive-download.png"));
		if (file != null) {
			try {
				ObjectOutputStream out = new ObjectOutputStream(file);
				out.writeObject(total);
				out.close();
				file.close();
				JOptionPane.showMessageDialog(view, "Содержимое памяти модуля сохранено в файл!", "Memory dump", JOptionPane.INFORMATION_MESSAGE);
				return true;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(view, "<html>Ошибки при сохранении содержимого памяти модуля в файл!<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return false;
	}

	public static MemoryDumpTotal uploadMemoryDump(JComponent view, MemoryStateResult msr, String modelString)  {
		FileInputStream file = IoUtils.selectInputFile(view, "ST450/ST500 Memory dump file", "stmd", ST61850Utils.getIcon("61850/drive-upload.png"));
		if (file != null) {
			try {
				ObjectInputStream in = openDumpStream(file);
				MemoryDumpTotal object = (MemoryDumpTotal) in.readObject();
				in.close();
				file.close();
				// compareSizes returning false means a saved section is larger than this module
				// allows; the dump is refused, and null is returned whether or not the user
				// chooses to preview it.
				if (!object.compareSizes(msr)) {
					if (JOptionPane.showConfirmDialog(view, "<html>Размер одого из сохраненных разделов памяти превосходит допустимый для данного модуля.<br>Хотите просмотреть содержимое сохраненной памяти?", "Memory", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
						previewMemoryDump(object);
					}
					return null;
				} else {
					// modelString must not be null, since equals is called on it. On a mismatch
					// the dump is marked wrong-model and returned only on Yes; No, Cancel or
					// closing the dialog return null.
					if (!modelString.equals(object.getDeviceModel())) {
						object.setWrongModel();
						if (JOptionPane.showConfirmDialog(view, "<html>Выбранный файл данных сделан для другой модели устройства (<b><tt>" 
								+ object.getDeviceModel() + "</tt></b>).<br>При сохранении могут возникнуть проблемы. Продолжать?", 
								"Memory", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
							return object;
						} else {
							return null;
						}
					}
					// Reached only when every section fits and the model string matches.
					object.setValid();
					return object;
				}
			} catch (IOException ex) {
				// Read failures, including classes refused by the stream filter (reported as an
				// IOException subclass), are logged only, with no dialog, and the caller gets
				// null.
				logger.error("IOException is caught. " + ex);
				return null;
			} catch (ClassNotFoundException ex) {
				logger.error("ClassNotFoundException is caught." + ex);	
				return null;
			}
		}
		return null;
	}

	public static MemoryDumpTotal uploadMemoryDump(Window view, MemoryStateResult msr, String modelString)  {
		FileInputStream file = IoUtils.selectInputFile(null, "ST450/ST500 Memory dump file", "stmd", ST61850Utils.getIcon("61850/drive-upload.png"));
		if (file != null) {
			try {
				ObjectInputStream in = openDumpStream(file);
				MemoryDumpTotal object = (MemoryDumpTotal) in.readObject();
				in.close();
				file.close();
				if (!object.compareSizes(msr)) {
					if (JOptionPane.showConfirmDialog(view, "<html>Размер одого из сохраненных разделов памяти превосходит допустимый для данного модуля.<br>Хотите просмотреть содержимое сохраненной памяти?", "Memory", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
						previewMemoryDump(object);
					}
					return null;
				} else {
					if (!modelString.equals(object.getDeviceModel())) {
						object.setWrongModel();
						if (JOptionPane.showConfirmDialog(view, "<html>Выбранный файл данных сделан для другой модели устройства (<b><tt>" 
								+ object.getDeviceModel() + "</tt></b>).<br>При сохранении могут возникнуть проблемы. Продолжать?", 
								"Memory", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
							return object;
						} else {
							return null;
						}
					}
					object.setValid();
					return object;
				}
			} catch (IOException ex) {
				logger.error("IOException is caught. " + ex);
				return null;
			} catch (ClassNotFoundException ex) {
				logger.error("ClassNotFoundException is caught." + ex);	
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Both upload overloads obtain their stream here, so the class filter is in place before
	 * readObject runs and also covers nested objects in the graph.
	 */
	private static ObjectInputStream openDumpStream(FileInputStream file) throws IOException {
		ObjectInputStream in = new ObjectInputStream(file);
		// A dump holds only the program's own classes and the JDK's; any other class is refused.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;st61850.**;st.**;!*"));
		return in;
	}

	/**
	 * Opens a MemoryDumpPreviewDialog for the dump and returns what its showMemory reports; upload
	 * calls it for dumps that are too large to load.
	 */
	public static boolean previewMemoryDump(MemoryDumpTotal mdt) {
		return new MemoryDumpPreviewDialog(mdt).showMemory();
	}

}
