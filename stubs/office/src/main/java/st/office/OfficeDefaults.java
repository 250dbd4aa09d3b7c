// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office;

import java.awt.Color;
import java.util.Map;

import javax.swing.UIManager;

/** Colours of the toolkit, by key; the look and feel defaults first, the built-in palette otherwise. */
public class OfficeDefaults {

	private static final Map<String, Color> PALETTE = Map.of(
			"office.dark", new Color(0x9AA9BE),
			"office.light", new Color(0xFFFFFF),
			"office.title.background", new Color(0xDDE8F5));

	public static Color getColor(String key) {
		Color c = UIManager.getColor(key);
		return c != null ? c : PALETTE.get(key);
	}
}
