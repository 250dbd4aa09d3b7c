package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static st450.protocol.ST450OpCodes.*;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import st450.module.ST450Module;
import st450.protocol.data.BlinkLed;
import st450.protocol.data.ModuleStatistics;
import st450.protocol.data.NetConfig;
import st450.protocol.data.PasswordData;
import st450.protocol.data.Reset;
import st450.protocol.data.SetTimeData;
import st450.protocol.data.Telecommand;
import st450device.ST450Device;

/**
 * "Смена пароля", "Выполнить ТУ", "Включить индикаторы", "Сброс" (each), "Очистить" (each),
 * "Перезагрузка контроллера".
 */
class CommandJobsTest extends StandInTestBase {

	@Test
	void passwordChangeAndAWrongPassword() throws Exception {
		// Each test starts from a module that is connected and has already read the passport.
		ST450Module m = udp();
		// read password on interface 1, write password on interface 2; the reply names which one
		assertEquals(1, set(m, CMD_SET_PASSWORD, new PasswordData(1111), 1).getReplayInterfaceNumber());
		assertEquals(2, set(m, CMD_SET_PASSWORD, new PasswordData(2222), 2).getReplayInterfaceNumber());
		assertEquals(1111, standIn.getDevice().getReadPassword());
		assertEquals(2222, standIn.getDevice().getWritePassword());

		// the old passwords are wrong now: the device's error reaches the password handling
		PacketErrorException e = assertThrows(PacketErrorException.class, () -> get(m, CMD_GET_NETCFG, 1));
		// The module still holds the old passwords, so reads and writes come back with
		// F_ERR_BAD_PASSWORD as a PacketErrorException.
		assertEquals(ST450Error.F_ERR_BAD_PASSWORD, e.getError());
		e = assertThrows(PacketErrorException.class, () -> set(m, CMD_SET_TIME, new SetTimeData(0), 1));
		assertEquals(ST450Error.F_ERR_BAD_PASSWORD, e.getError());
		// A password error does not drop the connection.
		assertTrue(m.isConnected());

		// Once the module has the new read password, a read succeeds again.
		m.setReadPassword(1111);
		assertTrue(get(m, CMD_GET_NETCFG, 1).getData() instanceof NetConfig);
	}

	@Test
	void telecommand() throws Exception {
		Telecommand tu = new Telecommand(2, new int[] { 104, 1 }, true, 500);
		ST450Packet p = set(udp(), CMD_ISSUE_TU, tu, tu.getSel());
		assertEquals(CMD_ISSUE_TU, p.getOpcode());
		// The opcode and the request interface number, 104, are echoed in the reply.
		assertEquals(104, p.getRequestInterfaceNumber());
	}

	@Test
	void ledTest() throws Exception {
		ST450Module m = udp();
		int mask = 0;
		// The mask gains one bit per TS, 1, 3, 7 and so on, and each step must be acknowledged.
		for (int i = 0; i < m.getTsCount(); i++) {
			mask |= 1 << i;
			assertEquals(CMD_SHOW_LEDS, set(m, CMD_SHOW_LEDS, new BlinkLed(m.getTsCount(), mask, true, 20), 104).getOpcode());
		}
		// A zero mask with the flag cleared turns the LEDs off again.
		assertEquals(CMD_SHOW_LEDS, set(m, CMD_SHOW_LEDS, new BlinkLed(m.getTsCount(), 0, false, 0), 104).getOpcode());
	}

	/** writeFactoryDefault: cmd and channel of each "Сброс" item; the block (and password) come back as from the factory. */
	@ParameterizedTest(name = "reset {0} channel {1}")
	@CsvSource({ "7,1,CMD_GET_GWCFG", "6,1,", "2,1,CMD_GET_104CFG", "2,2,CMD_GET_104CFG", "3,1,CMD_GET_101CFG",
			"3,2,CMD_GET_101CFG", "4,1,CMD_GET_GWCFG", "5,1,CMD_GET_TSCFG", "1,1,CMD_GET_NETCFG", "1,2,CMD_GET_NETCFG" })
	void factoryReset(int cmd, int sel, ST450OpCodes block) throws Exception {
		// The password is first set to 4321 so the test can see whether the reset restores the
		// default.
		ST450Module m = udp();
		set(m, CMD_SET_PASSWORD, new PasswordData(4321), 1);
		m.setReadPassword(4321);
		// The CSV row for item 6 has an empty block, which arrives as null, so only the password
		// is checked there.
		byte[] factory = null;
		if (block != null) {
			factory = ((ST450PacketData) get(m, block, sel).getData()).getDataByteBuffer().array();
			byte[] changed = factory.clone();
			// Changing the first byte makes the block differ from factory, so the later comparison
			// proves the reset restored it.
			changed[0]++;
			set(m, ST450OpCodes.toOpcode(block.ordinal() + 1), raw(changed), sel);
		}

		assertEquals(sel, set(m, CMD_FACTORY_DEF, new Reset(cmd), sel).getRequestInterfaceNumber());
		// Only items 6 and 7 put the password back to the default; the other items leave 4321.
		m.setReadPassword(cmd == 6 || cmd == 7 ? ST450Device.DEFAULT_PASSWORD : 4321);
		get(m, CMD_GET_PASSPORT, 1);
		if (block != null) {
			assertArrayEquals(factory, ((ST450PacketData) get(m, block, sel).getData()).getDataByteBuffer().array());
		}
	}

	/**
	 * Sends the bytes exactly as given, without passing through any typed block.
	 */
	private static ST450PacketData raw(byte[] bytes) {
		return new ST450PacketData() {
			@Override
			public ByteBuffer getDataByteBuffer() {
				return ByteBuffer.wrap(bytes);
			}

			@Override
			public int getSize() {
				return bytes.length;
			}
		};
	}

	/** writeClearArchive: interface 1..4 for one journal, 255 for all; "События" then finds it empty. */
	@ParameterizedTest(name = "clear archive {0}")
	@ValueSource(ints = { 1, 2, 3, 4, 255 })
	void clearArchive(int id) throws Exception {
		ST450Module m = udp();
		set(m, CMD_CLEAR_ARC, null, id);
		// For example, clearing id 2 leaves counts[1] at 0 and the other three at their full
		// ARCHIVE_SIZES.
		int[] counts = StatusJobsTest.readArchives(m);
		for (int i = 0; i < 4; i++) {
			assertEquals(id == 255 || id == i + 1 ? 0 : ST450Device.ARCHIVE_SIZES[i], counts[i]);
		}
	}

	@Test
	void reboot() throws Exception {
		ST450Module m = udp();
		// rebootModule: CMD_RESET on interface 1; no answer in time is the controller restarting
		assertThrows(SocketTimeoutException.class, () -> set(m, CMD_RESET, null, 1));
		// A statistics read right after the timeout shows the controller answers again.
		ModuleStatistics s = (ModuleStatistics) get(m, CMD_GET_MODULE_STATISTICS, 1).getData();
		assertEquals(4, s.getHwRebootCount());
	}
}
