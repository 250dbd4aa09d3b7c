/*
 * A JLabel that paints a two-pixel etched separator instead of its text: a dark line, then a light
 * line one pixel further in, along the top edge when wider than tall, otherwise along the left
 * edge.
 */
package st61850.utils;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

import st.office.OfficeDefaults;

public class Painter extends JLabel {
	
	private static final Color DARK = OfficeDefaults.getColor("office.dark");
	
	private static final Color LIGHT = OfficeDefaults.getColor("office.light");
	
	public Painter() {
		super("|");
	}

	@Override
	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		
		g.setColor(DARK);
		if (w > h) {
			g.drawLine(0, 0, w, 0);
		} else {
			g.drawLine(0, 0, 0, h);
		}
		
		g.setColor(LIGHT);
		if (w > h) {
			g.drawLine(0, 1, w, 1);
		} else {
			g.drawLine(1, 0, 1, h);
		}
	}

}
