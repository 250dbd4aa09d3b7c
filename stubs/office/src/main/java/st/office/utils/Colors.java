// Stand-in for the company's Swing toolkit (st.office): a small plain-Swing replacement.
package st.office.utils;

import java.awt.Color;

/** Named colours: the web colours of the same names, and light tints for rows and backgrounds. */
public class Colors {

	public static final Color chHARMONIOUS_BLUE = new Color(0xDDE8F5);
	public static final Color chHARMONIOUS_BLUE_L = new Color(0xEEF4FB);
	public static final Color chHARMONIOUS_GREEN = new Color(0xDFF0D8);
	public static final Color chHARMONIOUS_YELLOW_L = new Color(0xFFF9E0);

	public static final Color clBisque = new Color(0xFFE4C4);
	public static final Color clDarkGreen = new Color(0x006400);
	public static final Color clFirebrick = new Color(0xB22222);
	public static final Color clGold = new Color(0xFFD700);
	public static final Color clGray60 = new Color(0x999999);
	public static final Color clGray80 = new Color(0xCCCCCC);
	public static final Color clGray90 = new Color(0xE5E5E5);
	public static final Color clLemonChiffon = new Color(0xFFFACD);
	public static final Color clLightSteelBlue = new Color(0xB0C4DE);
	public static final Color clLightYellow = new Color(0xFFFFE0);
	public static final Color clLimeGreen = new Color(0x32CD32);
	public static final Color clMaroon = new Color(0x800000);
	public static final Color clMediumSeaGreen = new Color(0x3CB371);
	public static final Color clPaleGreen = new Color(0x98FB98);
	public static final Color clRed = new Color(0xFF0000);
	public static final Color clSpringGreen = new Color(0x00FF7F);
}
