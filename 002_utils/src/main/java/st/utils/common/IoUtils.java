package st.utils.common;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File helpers. Text is written and read in the platform charset, the one CommonParser reads
 * settings files with.
 */
public class IoUtils {

    public static void writeFile(String fileName, String content) throws IOException {
        // An existing file is replaced.
        Files.write(Paths.get(fileName), content.getBytes(Charset.defaultCharset()));
    }

    public static String readFile(InputStream in) throws IOException {
        // A missing resource from getResourceAsStream arrives as null and becomes an IOException
        // here, not an empty string.
        if (in == null) {
            throw new IOException("no input");
        }
        // The stream is closed here in every case, so the caller must not reuse it.
        try (in) {
            return new String(in.readAllBytes(), Charset.defaultCharset());
        }
    }

    /**
     * The user's home directory, without a trailing separator; with create it is made if missing.
     */
    public static String getHomeDir(boolean create) {
        File home = new File(System.getProperty("user.home"));
        if (create) {
            home.mkdirs();
        }
        return home.getPath();
    }

    /**
     * The method returns null on cancel, or when the file cannot be opened once the error is
     * shown. The caller closes the stream.
     */
    public static FileOutputStream selectOutputFile(Component parent, String description, String ext, ImageIcon icon) {
        File f = choose(parent, description, ext, true);
        try {
            // Opening an existing file truncates it.
            return f == null ? null : new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            showError(parent, e);
            return null;
        }
    }

    /**
     * The method returns null on cancel, or after showing an error when the file cannot be opened.
     * The caller closes the stream.
     */
    public static FileInputStream selectInputFile(Component parent, String description, String ext, ImageIcon icon) {
        File f = choose(parent, description, ext, false);
        try {
            return f == null ? null : new FileInputStream(f);
        } catch (FileNotFoundException e) {
            showError(parent, e);
            return null;
        }
    }

    /**
     * The writer uses the platform charset and truncates an existing file. The method returns null
     * on cancel or error, and the caller closes the writer.
     */
    public static PrintWriter showSave(Component parent, String description, String ext, ImageIcon icon) {
        File f = choose(parent, description, ext, true);
        try {
            return f == null ? null : new PrintWriter(f);
        } catch (FileNotFoundException e) {
            showError(parent, e);
            return null;
        }
    }

    private static void showError(Component parent, Exception e) {
        JOptionPane.showMessageDialog(parent, e.getMessage(), "Файл", JOptionPane.ERROR_MESSAGE);
    }

    // A file chooser filtered to *.ext; a saved name gets the extension when it has none.
    // Returns null when cancelled.
    private static File choose(Component parent, String description, String ext, boolean save) {
        // The chooser starts in the working directory.
        JFileChooser chooser = new JFileChooser(new File("."));
        chooser.setFileFilter(new FileNameExtensionFilter(description, ext));
        int rc = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (rc != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File f = chooser.getSelectedFile();
        // Only a name without any dot gets the extension. With ext "xml", "log" becomes "log.xml",
        // while "log.v2" stays as it is.
        if (save && !f.getName().contains(".")) {
            f = new File(f.getPath() + "." + ext);
        }
        return f;
    }
}
