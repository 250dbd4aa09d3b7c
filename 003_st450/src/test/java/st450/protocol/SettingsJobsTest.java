/*
 * Reads each settings block on its interface, changes one field, writes it back and reads it
 * again, then checks the field and the whole block's bytes. Further tests cover a network block
 * carrying a MAC, an IEC-101 block decoded before any passport, and a spinner stepping from a
 * value a panel set.
 */
package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.params.provider.Arguments.arguments;
import static st450.protocol.ST450OpCodes.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import st450.controls.LabeledSpinner;
import st450.module.ST450Module;
import st450.protocol.data.GWConfig;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.Iec104Config;
import st450.protocol.data.NetConfig;
import st450.protocol.data.TSConfig;
import st450.protocol.data.TuAutoConfig;

/**
 * Read ("Канал 1/2", "МЭК-101/104 Канал 1/2", "Контроллер ST450", "Шлюз", "Блокировки ТУ"), edit,
 * "Записать", read again: refresh and write as the configurator sends them.
 */
class SettingsJobsTest extends StandInTestBase {

	/**
	 * Each row gives a name, the GET and SET opcodes, the interface, an edit, a field reader and
	 * the value expected after writing.
	 */
	static Stream<Arguments> blocks() {
		return Stream.of(
				block("network A", CMD_GET_NETCFG, CMD_SET_NETCFG, 1, d -> ((NetConfig) d).setIp("127.0.0.7"), d -> ((NetConfig) d).getIpAsString(), "127.0.0.7"),
				block("network B", CMD_GET_NETCFG, CMD_SET_NETCFG, 2, d -> ((NetConfig) d).setIp("127.0.0.8"), d -> ((NetConfig) d).getIpAsString(), "127.0.0.8"),
				block("IEC-101 A", CMD_GET_101CFG, CMD_SET_101CFG, 1, d -> ((Iec101Config) d).setAddr(17), d -> ((Iec101Config) d).getAddr(), 17),
				block("IEC-101 B", CMD_GET_101CFG, CMD_SET_101CFG, 2, d -> ((Iec101Config) d).setAddr(18), d -> ((Iec101Config) d).getAddr(), 18),
				block("IEC-104 A", CMD_GET_104CFG, CMD_SET_104CFG, 1, d -> ((Iec104Config) d).setPortA(2410), d -> ((Iec104Config) d).getPortA(), 2410),
				block("IEC-104 B", CMD_GET_104CFG, CMD_SET_104CFG, 2, d -> ((Iec104Config) d).setPortB(2411), d -> ((Iec104Config) d).getPortB(), 2411),
				block("controller", CMD_GET_TSCFG, CMD_SET_TSCFG, 1, d -> ((TSConfig) d).setTCycle(25), d -> ((TSConfig) d).getTCycle(), 25),
				block("gateway", CMD_GET_GWCFG, CMD_SET_GWCFG, 1, d -> ((GWConfig) d).setParity(2), d -> ((GWConfig) d).getParity(), 2),
				block("TU blocking", CMD_GET_AUTO_TU, CMD_SET_AUTO_TU, 1, d -> ((TuAutoConfig) d).setTsBind(new int[] { 8, 7, 6, 5 }), d -> ((TuAutoConfig) d).getTsBind()[0], 8));
	}

	/**
	 * The helper fixes the parameter types, so the lambdas in blocks are typed without casts.
	 */
	private static Arguments block(String name, ST450OpCodes get, ST450OpCodes set, int iface,
			Consumer<ST450PacketData> edit, Function<ST450PacketData, Object> field, Object value) {
		return arguments(name, get, set, iface, edit, field, value);
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("blocks")
	void readWriteAndReadBack(String name, ST450OpCodes get, ST450OpCodes set, int iface,
			Consumer<ST450PacketData> edit, Function<ST450PacketData, Object> field, Object value) throws Exception {
		ST450Module m = udp();
		ST450PacketData d = (ST450PacketData) get(m, get, iface).getData();
		// The value must differ before the edit, otherwise the read-back would prove nothing.
		assertNotEquals(value, field.apply(d));
		edit.accept(d);
		set(m, set, d, iface);

		ST450Packet again = get(m, get, iface);
		// The reply echoes the interface the request was made on.
		assertEquals(iface, again.getRequestInterfaceNumber());
		ST450PacketData read = (ST450PacketData) again.getData();
		assertEquals(value, field.apply(read));
		// Besides the edited field, every other byte of the block must come back unchanged.
		assertArrayEquals(d.getDataByteBuffer().array(), read.getDataByteBuffer().array());
	}

	@Test
	void networkBlockWithMacReadsBackOverUdp() throws Exception {
		ST450Module m = udp();
		// a 24-byte block as NetConfig writes it with a MAC (ip, mask, gateway, mac, sntp, flags, shift)
		byte[] raw = { 127, 0, 0, 5, (byte) 255, 0, 0, 0, 127, 0, 0, (byte) 254, 2, 0, 0, 0, 0, 9, 127, 0, 0, 1, 1, 3 };
		// The buffer is one byte longer than raw, and position 0 is restored so the constructor
		// reads from the start.
		ByteBuffer b = ByteBuffer.allocate(raw.length + 1).put(raw);
		b.position(0);
		NetConfig withMac = new NetConfig(b, false);
		assertTrue(withMac.hasMac());
		set(m, CMD_SET_NETCFG, withMac, 1);

		NetConfig read = (NetConfig) get(m, CMD_GET_NETCFG, 1).getData();
		assertTrue(read.hasMac());
		// The bytes at offsets 18 to 21 (127, 0, 0, 1) are the SNTP address, and the last byte, 3,
		// is the time shift.
		assertEquals("127.0.0.1", read.getSntpAsString());
		assertEquals(3, read.getTimeShift());
	}

	@Test
	void iec101BlockWithoutTsOptionIsWrittenAsItWasRead() throws Exception {
		// before a passport the module reports the TU option only; the TS base is still on the wire
		byte[] raw = { 3, 5, 1, 0, 101, 0, 3, 10, (byte) 0xFF };
		// The module here has not read a passport.
		Iec101Config c = new Iec101Config(ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN), new ST450Module("127.0.0.1", 0, false, null));
		assertEquals(1, c.getTsBase());
		// Re-encoding must give back all nine bytes exactly as they were read.
		assertArrayEquals(raw, c.getDataByteBuffer().array());
	}

	@Test
	void panelSpinnerStepsFromAValueSetByAPanel() {
		// Range 0 to 255, step 1.
		LabeledSpinner t1 = new LabeledSpinner("t1", 0L, 255L, 1L);
		t1.setValue(15L); // as ST450Iec104CfgPanel.setData fills it from a read block
		// After a value set from outside, the next value is 15 + 1 = 16.
		assertEquals(16L, ((Number) t1.getSpinner().getNextValue()).longValue());
	}
}
