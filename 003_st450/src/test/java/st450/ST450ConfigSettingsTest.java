/*
 * Checks that settings stored by the singleton are read back by a fresh instance from
 * st450-config.xml in the home directory, and that a malformed file only makes load return false.
 */
package st450;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exit stores the settings, the next start reads them back (the file sits in the home directory).
 */
class ST450ConfigSettingsTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() {
		// read once, when ST450ConfigSettings is first loaded
		System.setProperty("user.home", home.toString());
	}

	@Test
	void storedSettingsAreReadBackOnNextStart() throws Exception {
		// The shared instance writes; the new instance at the end only reads, so the assertions
		// show what actually reached the file.
		ST450ConfigSettings s = ST450ConfigSettings.getInstance();
		Path file = home.resolve("st450-config.xml");
		// The file is deleted first so the exists check proves store created it.
		Files.deleteIfExists(file);

		s.setTcp(true);
		s.setIec(true);
		s.setEthAddress("127.0.0.1");
		s.setRs485Port(3);
		s.setRs485BaudRate(9600);
		s.setRs485Address(17);
		s.store();
		assertTrue(Files.exists(file), "the file sits in the home directory");

		ST450ConfigSettings next = new ST450ConfigSettings();
		assertTrue(next.isTcp());
		assertTrue(next.isIec());
		assertEquals("127.0.0.1", next.getEthAddress());
		assertEquals(3, next.getRs485Port());
		assertEquals(9600, next.getRs485BaudRate());
		assertEquals(17, next.getRs485Address());
	}

	@Test
	void brokenFileDoesNotStopTheStart() throws Exception {
		Path file = home.resolve("st450-config.xml");
		// Both elements are left unclosed, so parsing fails and load reports false rather than
		// throwing.
		Files.write(file, "<st-tsu-config-settings tcp='1'><eth address='10.0.0.1'>".getBytes(Charset.defaultCharset()));
		assertFalse(new ST450ConfigSettings().load());
	}
}
