/*
 * Shows a 16-bit module status word as a grid of 16 labels, one per bit. The grid is GridLayout
 * with 8 rows of 2, filled bit 0 first. The constructor's flag picks hardware or software status
 * texts and error rules from ModuleState, both when the labels are built and on each setStatus
 * call. Labels whose tooltip is "Резерв" are disabled and greyed once and then skipped by
 * setStatus. The nested Lm is a LayoutManager that places children in one row of equal-width
 * cells.
 */
package st450.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;

import st.office.gui.OfficeGradientLabel;
import st.office.gui.OfficePanel;

import st450.protocol.data.ModuleState;

/**
 * Панель отображения состояния модуля
 */
public class ModuleStatusInfoPanel extends OfficePanel {

	/**
	 * Slot i holds the label for bit 2^i. initialize fills every slot before setStatus can read
	 * it.
	 */
	private final OfficeGradientLabel[] state = new OfficeGradientLabel[16];
	private static final Font FONT = new Font("Dialog", Font.PLAIN, 10);

	/**
	 * Kept so that setStatus applies the same hardware or software choice that initialize used.
	 */
	private final boolean forHwStatus;
 
	public ModuleStatusInfoPanel(boolean forHwStatus) {
		super(new GridLayout(8, 2, 1, 1));
		this.forHwStatus = forHwStatus;
		initialize(forHwStatus);
	}

	/**
	 * Установить состояние
	 * 
	 * @param status
	 *            состояние
	 */
	public void setStatus(int status) {
		for (int i = 0; i < state.length; i++) {
			// Each bit is tested on its own and passed as its single-bit value, e.g. status 5
			// sends code 1 for bit 0 and code 4 for bit 2. A set bit turns red or green, and a
			// clear bit goes back to default.
			int b = (int) Math.pow(2, i);
			if (state[i].isEnabled()) {
				int code = status & b;
				if (code != 0) {
					boolean error = forHwStatus ? ModuleState.isHwStatusError(code) : ModuleState.isSwStatusError(code);
					if (error) {
						state[i].setRed();
					} else {
						state[i].setGreen();
					}
				} else {
					state[i].setDefault();
				}
			}
		}
	}

	private OfficeGradientLabel _createLabel(String bit, String tooltip) {
		OfficeGradientLabel lab = new OfficeGradientLabel(bit);
		lab.setHorizontalAlignment(JLabel.CENTER);
		lab.setFont(FONT);
		lab.setToolTipText(tooltip);
		lab.setDefault();
		return lab;
	}

	private void initialize(boolean forHwStatus) {
		for (int i = 0; i < state.length; i++) {
			int b = (int) Math.pow(2, i);
			if (forHwStatus) {
				add(state[i] = _createLabel(ModuleState.getHwStatusString(b), ModuleState.getHwStatusTooltip(b)));
			} else {
				add(state[i] = _createLabel(ModuleState.getSwStatusString(b), ModuleState.getSwStatusTooltip(b)));
			}
			// The tooltip comes from ModuleState, so a bit counts as reserved only when its
			// tooltip text is exactly "Резерв". Such a label is never repainted by setStatus.
			if (state[i].getToolTipText().equals("Резерв")) {
				state[i].setEnabled(false);
				state[i].setGray();
			}
		}
	}

	/**
	 * Раскладка компонентов в одну строку с равной шириной ячеек
	 */
	static class Lm implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {

		}

		@Override
		public void removeLayoutComponent(Component comp) {

		}

		@Override
		public Dimension minimumLayoutSize(Container target) {
			// The minimum keeps the preferred height but sets the width to a fixed 100 pixels, no
			// matter how many children there are.
			Dimension d = preferredLayoutSize(target);
			d.width = 100;
			return d;
		}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			// The preferred width is the widest child times the number of children plus the side
			// insets. For example, three children at most 40 wide with zero insets give 120.
			Dimension dim;
			synchronized (target.getTreeLock()) {
				dim = new Dimension(0, 0);
				int count = target.getComponentCount();
				for (int i = 0; i < count; i++) {
					Component c = target.getComponent(i);
					Dimension d = c.getPreferredSize();
					dim.height = Math.max(d.height, dim.height);
					dim.width = Math.max(d.width, dim.width);
				}
				Insets insets = target.getInsets();
				dim.width = (dim.width * count) + insets.left + insets.right;
				dim.height += insets.top + insets.bottom;
			}
			return dim;
		}

		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		@Override
		public void layoutContainer(Container parent) {
			try {
				Insets insets = parent.getInsets();
				int count = parent.getComponentCount();
				int y = insets.top;
				int x = 0;
				if (count > 0) {
					// For example, a width of 300 with three children and no insets gives w = 100.
					int w = (parent.getWidth() - insets.left - insets.right) / count;
					int h = parent.getHeight() - insets.top - insets.bottom;
					for (int i = 0; i < count; i++) {
						Component c = parent.getComponent(i);
						Dimension d = c.getPreferredSize();
						// A child wider than its share gets its preferred width and pushes later
						// children right. If the second of those three prefers 120, the third
						// starts at 220.
						if (d.width > w) {
							c.setBounds(x, y, d.width, h);
							x += d.width;
						} else {
							// The last fitting child takes everything up to the parent's width, so
							// integer-division remainders or a shortage go to it, e.g. 300 - 220 =
							// 80 in the example above.
							if (i == count - 1) {
								c.setBounds(x, y, parent.getWidth() - x, h);
							} else {
								c.setBounds(x, y, w, h);
							}
							x += w;
						}
					}
				}
			} catch (Exception e) {
				System.err.println(this.getClass().getName() + " : " + e);
			}
		}
	}
}
