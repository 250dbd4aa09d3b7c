// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/** Grid helper for containers with a SpringLayout. */
public class SpringUtilities {

	/** As the 7-argument form, at 0,0 with 2 pixels between cells. */
	public static void makeCompactGrid(Container parent, int rows, int cols) {
		makeCompactGrid(parent, rows, cols, 0, 0, 2, 2);
	}

	/**
	 * Lays out the first rows*cols components of parent (row by row) in a grid: each column as
	 * wide as its widest cell, each row as high as its highest cell, the first cell at
	 * initialX,initialY and xPad/yPad between cells; the parent takes the size of the grid.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, cell(layout, parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setX(x);
				cons.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, cell(layout, parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = cell(layout, parent, r, c, cols);
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints pcons = layout.getConstraints(parent);
		pcons.setConstraint(SpringLayout.SOUTH, y);
		pcons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int row, int col, int cols) {
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
