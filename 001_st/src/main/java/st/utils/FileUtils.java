package st.utils;

import java.awt.Component;

import javax.swing.JFileChooser;

public class FileUtils {

	/**
	 * Lets the user choose a folder, starting at currentPath; null when cancelled.
	 */
	public static String browseForDirectory(Component parent, String currentPath) {
		JFileChooser chooser = new JFileChooser(currentPath);
		// Only folders can be picked.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Any outcome other than approve, whether cancel or error, returns null.
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getPath();
	}
}
