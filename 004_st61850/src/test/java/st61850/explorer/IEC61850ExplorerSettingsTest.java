/*
 * Saves explorer settings to an XML file in a temporary directory and reads them back through
 * SettingsHandler and CommonParser. The test checks the port, the last visited address, and an
 * address list that keeps first-addition order and holds neither the repeated address nor the
 * null.
 */
package st61850.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import st.utils.xml.CommonParser;

class IEC61850ExplorerSettingsTest {

	@Test
	void savedSettingsReadBack(@TempDir Path dir) throws Exception {
		IEC61850ExplorerSettings s = new IEC61850ExplorerSettings();
		s.setPort(5002);
		s.addAddress("127.0.0.1");
		s.addAddress("127.0.0.2");
		s.addAddress("127.0.0.1");
		s.addAddress(null);
		s.setLastVisitedAddress("127.0.0.2");
		String file = dir.resolve("explorer.xml").toString();
		s.save(file);

		IEC61850ExplorerSettings r = new IEC61850ExplorerSettings();
		new CommonParser().xmlParse(file, new SettingsHandler(r));
		assertEquals(5002, r.getPort());
		assertEquals("127.0.0.2", r.getLastVisitedAddress());
		assertEquals(List.of("127.0.0.1", "127.0.0.2"), r.getAddresses());
	}
}
