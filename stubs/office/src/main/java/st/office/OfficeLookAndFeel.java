// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/** Look and feel of the toolkit: Metal, plus the office.* colour keys. */
public class OfficeLookAndFeel extends MetalLookAndFeel {

	public OfficeLookAndFeel() {
	}

	@Override
	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
		for (String key : new String[]{"office.dark", "office.light", "office.title.background"}) {
			table.put(key, OfficeDefaults.getColor(key));
		}
	}
}
