package st450.utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

import st.office.gui.OfficeMenuItem;
import st.office.utils.OfficeUtils;
import st.utils.common.NumberUtils;
import st.utils.protocol.STPacketFormatException;

import st450.module.ST450Module;

public class Common {

	public static final String LOGGER_MESSAGES_FILE_NAME = "st450config";

	/**
	 * Вывод сообщения об ошибке
	 */
	public static void displayError(Logger LOGGER, ST450Module mod, Exception e) {

		// The address shown is the TCP host when the module uses TCP, otherwise the serial
		// address.
		final String address = mod.isTcp() ? mod.getHostAddress() : mod.getCommAddress();
		// Matches the exact class only, so subclasses of SocketTimeoutException,
		// STPacketFormatException or IOException fall through to the generic branch.
		if (e.getClass().equals(SocketTimeoutException.class)) {
			JOptionPane.showMessageDialog(null,
					"<html>Ошибка опроса контроллера " + address + "! Заданный узел не доступен.<br><font color='red'>" + e,
					"Error", JOptionPane.ERROR_MESSAGE);
			LOGGER.error("Заданный узел не доступен (" + address + "): " + e);

		} else if (e.getClass().equals(STPacketFormatException.class)) {
			JOptionPane.showMessageDialog(null, "<html>Ошибка опроса контроллера " + address
					+ "!<br>Не верный формат данных пакета<br><font color='red'>" + e, "Error", JOptionPane.ERROR_MESSAGE);
			LOGGER.error("Ошибка формата данных пакета: " + e);

		} else if (e.getClass().equals(IOException.class)) {
			JOptionPane.showMessageDialog(null,
					"<html>Ошибка опроса контроллера " + address + "!<br><font color='red'>" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
			LOGGER.error("Ошибка опроса контроллера (" + address + "): " + e);

		} else {
			JOptionPane.showMessageDialog(null,
					"<html>Ошибка опроса контроллера " + address + "!<br><font color='red'>" + e, "Error",
					JOptionPane.ERROR_MESSAGE);
			LOGGER.error("Ошибка опроса контроллера (" + address + "): " + e);
		}
	}

	/**
	 * Преобразовать массив значений в строку, разделяя элементы точкой с запятой
	 */
	public static String intArrayToString(int[] values) {
		// Null and empty arrays both yield an empty string; otherwise values are joined with ';',
		// e.g. {1,2,3} gives "1;2;3".
		if (values == null || values.length == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i != 0) {
				sb.append(";");
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Создать системное меню
	 * 
	 * @param actions
	 *            список действий
	 */
	public static JPopupMenu createSystemMenu(Action[] actions) {
		JPopupMenu p = new JPopupMenu();
		for (Action action : actions) {
			// A null entry in the actions array becomes a separator.
			if (action == null) {
				p.addSeparator();
			} else {
				JMenuItem it = p.add(action);
				final Object o = action.getValue(Action.NAME);
				if (o != null) {
					// The item text is the action name passed through OfficeUtils.replaceCr.
					it.setText(OfficeUtils.replaceCr(o.toString()));
				}
			}
		}
		return p;
	}

	/**
	 * Создать пункт меню
	 * 
	 * @param action
	 *            действие
	 */
	public static JMenuItem createMenuItem(Action action) {
		OfficeMenuItem it = new OfficeMenuItem(action);
		Object foo = action.getValue(Action.SHORT_DESCRIPTION);
		if (foo != null) {
			// The short description, when present, replaces the item text.
			it.setText(foo.toString());
		}

		return it;
	}

	/**
	 * Представить все элементы массива в строковом виде, отделяя друг от друга запятой
	 */
	public static String arrayToString(float[] args) {
		String foo = "";
		// A null array throws; an empty one gives "". Elements are joined with ',', e.g. {1.5,2.0}
		// gives "1.5,2.0".
		for (int i = 0; i < args.length; i++) {
			foo += (i == 0) ? "" : ",";
			foo += args[i];
		}
		return foo;
	}

	/**
	 * Проверить задан бит или нет
	 * 
	 * @param val
	 *            - маска проверки
	 * @param bit
	 *            - позиция бита
	 */
	public static boolean isSet(int val, int bit) {
		// Builds the mask 2^bit, e.g. bit 3 gives 8; bits 0 to 30 give a single-bit mask, higher
		// values do not.
		return (val & (int) Math.pow(2, bit)) != 0;
	}

	public static void dumparr(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			System.out.printf("%02X ", bytes[i]);
		}
		System.out.printf("\n");
	}

	/**
	 * Получить содержимое буфера в строковом формате
	 */
	public static String getByteBufferAsString(ByteBuffer buffer) {
		if (buffer != null) {
			final int pos = buffer.position();
			final int lim = buffer.limit();
			// Reads from position 0 over the whole capacity, past the limit, then restores the
			// caller's limit and position so the buffer can be reused unchanged.
			buffer.limit(buffer.capacity());
			buffer.position(0);

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < buffer.capacity(); i++) {
				if (i != 0) {
					sb.append(".");
				}
				// Each byte is printed as two hex digits, e.g. bytes 0x0A and 0xFF give "0A.FF
				// size=2 bytes".
				sb.append(String.format("%02X", NumberUtils.ubyte(buffer.get())));
			}
			sb.append(" size=" + buffer.capacity() + " bytes");
			buffer.limit(lim);
			buffer.position(pos);
			return sb.toString();
		}
		return "NULL";
	}

	/**
	 * Доступные скорости обмена по COM-порту
	 */
	private static final String[] BAUDRATES = { "600", "1200", "2400", "4800", "9600", "19200", "38400", "57600" };

	/**
	 * Допустимое значение числа стоп-битов
	 */
	private static final String[] STOPBITS = { "1", "2" };

	/**
	 * Допустимое значение типа бита четности для задания параметров
	 * последовательного соединения
	 */
	private static final String[] PARITY = { "Нет", "Нечет", "Чет" };

	/**
	 * Accessor method to get the range of allowable input baudrates.
	 */
	public static String[] getBaudrateList() {
		// Returns the shared array itself, so any change by a caller alters the list for everyone.
		return (BAUDRATES);
	}

	/**
	 * Accessor method to get the range of allowable input parity.
	 */
	public static String[] getParityList() {
		return (PARITY);
	}

	/**
	 * Accessor method to get the range of allowable input stop bits.
	 */
	public static String[] getStopBitsList() {
		return (STOPBITS);
	}

	/**
	 * Список портов ввода - вывода
	 */
	public static String[] getSerialPortList() {
		// Always offers COM1 to COM100, whether or not the ports exist.
		String[] foo = new String[100];
		for (int i = 0; i < foo.length; i++) {
			foo[i] = "COM" + (i + 1);
		}

		return foo;
	}

	/**
	 * Получить иконку с заданным именем из каталога /st450/images
	 * 
	 * @param path
	 *            имя файла
	 */
	public static ImageIcon getIcon(final String path) {
		try {
			// A missing resource makes getResource return null and the constructor throw, which
			// selects the empty.png fallback.
			return new ImageIcon(Common.class.getResource("/st450/images/" + path));
		} catch (Exception e) {
			System.err.println("Can't create icon: " + path);
			return new ImageIcon(Common.class.getResource("/st450/images/empty.png"));
		}
	}

}
