package st450.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static st450.protocol.ST450OpCodes.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st450.module.ST450Module;
import st450.module.ST450ModuleEvent;
import st450.module.ST450ModuleListener;
import st450.protocol.data.Iec101Config;
import st450.protocol.data.ModuleStatistics;
import st450device.ST450StandIn;

/**
 * The jobs over RS485 (IEC-101 frames through st450.comm.Comm): the configurator opens "COM97" in
 * its working directory, one end of a socat pty pair; the stand-in (address 1) holds the other.
 */
class Rs485JobsTest implements ST450ModuleListener {

	/**
	 * The port number maps to the file name "COM97" that the module opens in the working
	 * directory.
	 */
	private static final int COM = 97;

	@TempDir
	static Path tmp;
	private static Process socat;
	private static Path link;
	private static ST450StandIn standIn;

	@BeforeAll
	static void startLine() throws Exception {
		Path dev = tmp.resolve("st450-rs485");
		link = Paths.get("COM" + COM).toAbsolutePath();
		// A link left over from an earlier run would stop socat from creating a new one.
		Files.deleteIfExists(link);
		try {
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + dev).start();
		} catch (IOException e) {
			// A failing assumption skips every test in the class instead of failing it.
			assumeTrue(false, "socat is not installed");
		}
		// Waits up to 50 × 100 ms, five seconds, for socat to create both links.
		for (int i = 0; i < 50 && !(Files.exists(link) && Files.exists(dev)); i++) {
			Thread.sleep(100);
		}
		standIn = new ST450StandIn(-1, -1, dev.toString(), 1, 1);
		standIn.getDevice().setSilentMillis(1000);
		standIn.start();
	}

	@AfterAll
	static void stopLine() throws Exception {
		// Either object may still be null if setup stopped early, for example when socat is
		// missing.
		if (standIn != null) {
			standIn.stop();
		}
		if (socat != null) {
			socat.destroy();
			socat.waitFor();
			Files.deleteIfExists(link);
		}
	}

	private ST450Module connect(int address) throws Exception {
		// The module opens COM97 at 19200 baud.
		ST450Module m = new ST450Module(COM, 19200, this);
		m.connect();
		// The address is set after connect; findScansTheAddresses relies on changing it between
		// requests.
		m.setIecAddress(address);
		return m;
	}

	@Test
	void connectAndDisconnect() throws Exception {
		ST450Module m = connect(1);
		assertTrue(m.isConnected());
		ST450Packet p = StandInTestBase.get(m, CMD_GET_PASSPORT, 1);
		assertTrue(p.isInWorkMode());
		assertEquals(1, p.getIecAddress());
		m.disconnect();
		assertFalse(m.isConnected());
	}

	@Test
	void findScansTheAddresses() throws Exception {
		// SerialFinder: a passport request to each address of the range, the module readdressed each time
		ST450Module m = connect(0);
		int found = -1;
		for (int a = 0; a <= 2; a++) {
			m.setIecAddress(a);
			ST450Packet p = StandInTestBase.get(m, CMD_GET_PASSPORT, 1);
			if (p != null) {
				// A second answering address would fail here.
				assertEquals(-1, found);
				found = p.getIecAddress();
			}
		}
		assertEquals(1, found);
		m.disconnect();
	}

	@Test
	void readAndWriteSettings() throws Exception {
		ST450Module m = connect(1);
		StandInTestBase.get(m, CMD_GET_PASSPORT, 1);
		Iec101Config c = (Iec101Config) StandInTestBase.get(m, CMD_GET_101CFG, 2).getData();
		// The timeout is written on interface 2 and checked with a fresh read.
		c.setByteToByteTimeout(40);
		assertEquals(CMD_SET_101CFG, StandInTestBase.set(m, CMD_SET_101CFG, c, 2).getOpcode());
		c = (Iec101Config) StandInTestBase.get(m, CMD_GET_101CFG, 2).getData();
		assertEquals(40, c.getByteToByteTimeout());
		m.disconnect();
	}

	@Test
	void reboot() throws Exception {
		ST450Module m = connect(1);
		StandInTestBase.get(m, CMD_GET_PASSPORT, 1);
		int before = ((ModuleStatistics) StandInTestBase.get(m, CMD_GET_MODULE_STATISTICS, 1).getData()).getHwRebootCount();
		// the reset goes out framed like every request on this line; no reply: the controller restarts
		assertNull(StandInTestBase.set(m, CMD_RESET, null, 1));
		Thread.sleep(1000);
		int after = ((ModuleStatistics) StandInTestBase.get(m, CMD_GET_MODULE_STATISTICS, 1).getData()).getHwRebootCount();
		// The hardware reboot counter must have gone up by exactly one.
		assertEquals(before + 1, after);
		m.disconnect();
	}

	@Override
	public void moduleStateChanged(ST450ModuleEvent event) {
	}

	@Override
	public void moduleDataChanged(ST450ModuleEvent event) {
	}
}
