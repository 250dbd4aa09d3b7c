/*
 * Checks that the HTML history names every version from the version list, in the list's order, and
 * includes the current version.
 */
package st450;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * "Изменения" shows the change history built from the version list.
 */
class ST450ConfigVersionTest {

	@Test
	void historyListsEveryVersionNewestLast() {
		String html = ST450ConfigVersion.getHistory();
		assertTrue(html.startsWith("<html>"));
		assertTrue(html.contains("История изменений"));
		int last = -1;
		// Each version's bold tag must appear after the previous one's, so the HTML keeps the
		// list's order.
		for (String line : ST450ConfigVersion.getHistoryAsVector()) {
			if (line.startsWith("V")) {
				// The version is the text before " - ", for example "V1.2" from "V1.2 - ...".
				String version = line.substring(0, line.indexOf(" - "));
				int at = html.indexOf("<b>" + version + "</b>");
				assertTrue(at > last, version);
				last = at;
			}
		}
		assertTrue(html.contains("<b>" + ST450ConfigVersion.getVersion() + "</b>"));
	}
}
