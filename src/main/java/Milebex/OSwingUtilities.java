package Milebex;

import RalreVan.OIO;
import RalreVan.OLogger;
import RalreVan.OResponseData;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

//*****************************************************************************
// O Swing Utilities Class
//*****************************************************************************
/**
 * Static helpers shared by the frame and the dialogs: window placement, stack traces into the
 * log and wrapping of long UI texts.
 */
public class OSwingUtilities {

    /**
     * Centers the window on the screen. A window larger than the screen is put at its top left.
     */
    public static void centerWindow(Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = window.getSize();
        window.setLocation(Math.max(0, (screenSize.width - windowSize.width) / 2),
                           Math.max(0, (screenSize.height - windowSize.height) / 2));
    }

    /**
     * Returns true if the point lies on one of the attached screens.
     */
    public static boolean isPointVisibleOnScreens(double x, double y) {
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < screens.length; i++) {
            if (screens[i].getDefaultConfiguration().getBounds().contains(x, y))
                return true;
        }
        return false;
    }

    /**
     * Minimum, maximum, average and (population) standard deviation of the first count values,
     * in that order; all NaN when count is 0.
     */
    public static double[] getStatistics(double[] values, int count) {
        double min = Double.NaN, max = Double.NaN, sum = 0.0, sumSquares = 0.0;
        for (int i = 0; i < count; i++) {
            if (i == 0 || values[i] < min) min = values[i];
            if (i == 0 || values[i] > max) max = values[i];
            sum += values[i];
            sumSquares += values[i] * values[i];
        }
        double avg = (count > 0) ? sum / count : Double.NaN;
        double stdDev = (count > 0) ? Math.sqrt(Math.max(0.0, sumSquares / count - avg * avg)) : Double.NaN;
        return new double[] { min, max, avg, stdDev };
    }

    /**
     * Writes the exception and its stack trace to the log as a SEVERE message.
     */
    public static void printStackTrace(Exception e, OnsetSystem onsetSystem) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        onsetSystem.writeLoggingMessage(Level.SEVERE, sw.toString());
    }

    /**
     * Wraps the text at word boundaries into lines of at most maxChars characters (a longer word
     * gets a line of its own) and returns it as HTML for a label.
     */
    public static String reformatUIString(String s, int maxChars) {
        StringBuffer sb = new StringBuffer("<HTML>");
        StringTokenizer tok = new StringTokenizer(s, " ");
        int lineLength = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();
            if (lineLength > 0 && lineLength + 1 + word.length() > maxChars) {
                sb.append("<BR>");
                lineLength = 0;
            } else if (lineLength > 0) {
                sb.append(" ");
                lineLength++;
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }

    /**
     * Like reformatUIString, but the lines are at most maxWidth pixels wide in the given font.
     * HTML tags around the text are dropped.
     */
    public static String reformatUIStringInPixels(String s, FontMetrics fm, int maxWidth) {
        s = s.replaceAll("(?i)</?html>", "");
        StringBuffer sb = new StringBuffer("<HTML>");
        StringBuffer line = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(s, " ");
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();
            if (line.length() > 0 && fm.stringWidth(line + " " + word) > maxWidth) {
                sb.append(line).append("<BR>");
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(" ");
            }
            line.append(word);
        }
        return sb.append(line).toString();
    }

    /**
     * A gray line border with the title in it.
     */
    public static Border createTitledBorder(String title) {
        return createTitledBorder(title, Color.gray);
    }

    /**
     * A line border of the given color with the title in it.
     */
    public static Border createTitledBorder(String title, Color lineColor) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(lineColor), title);
    }

    /**
     * A line border of the given color with the title in it, in a font of the given size.
     */
    public static Border createTitledBorder(String title, Color lineColor, int fontSize) {
        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(lineColor), title);
        border.setTitleFont(UIManager.getFont("TitledBorder.font").deriveFont((float)fontSize));
        return border;
    }

    /**
     * Hex dump of the first length bytes, bytesPerLine to a line, e.g. "C0 01 FD".
     */
    public static String byteArrayToString(byte[] bytes, int length, int bytesPerLine) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length && i < bytes.length; i++) {
            if (i > 0)
                sb.append(i % bytesPerLine == 0 ? "\n" : " ");
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            if (hex.length() < 2)
                sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Shows a progress dialog with the message, for work that reports no progress. The caller
     * disposes it when the work is done.
     */
    public static ProgressDialog showGenericProgressDialog(MilebexFrame frame, boolean bModal, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(frame, title, bModal);
        dialog.initComponents();
        dialog.setDescription(message);
        dialog.showWindow(false);
        return dialog;
    }

    /**
     * Replaces the separators of a formatted date and time (every character that is not a letter,
     * digit or space, e.g. '/', ':' and ',') with c, so the text can go into a file name.
     */
    public static String replaceTimeChars(String s, char c) {
        StringBuffer sb = new StringBuffer(s);
        for (int i = 0; i < sb.length(); i++) {
            if (!Character.isLetterOrDigit(sb.charAt(i)) && sb.charAt(i) != ' ')
                sb.setCharAt(i, c);
        }
        return sb.toString();
    }

    /**
     * Asks where to save an export (description names it in the dialog) with the extension ext,
     * starting in the folder held in directory. Returns the file, with the extension added when the
     * name lacks it, or null when the user cancels or will not replace an existing file. The
     * folder chosen is put back into directory.
     */
    public static File saveExportFile(MilebexFrame frame, String description, StringBuffer directory, String ext) {
        File file = chooseSaveFile(frame, "Export " + description, directory.toString(), null, ext);
        if (file != null) {
            directory.setLength(0);
            directory.append(file.getParent()).append(File.separator);
        }
        return file;
    }

    /**
     * Returns fileName, or, if a file of that name is in the folder already, the name with the
     * lowest number from 1 up put before its extension that is not (e.g. "ForceOffload 2.hobo").
     */
    public static String findUniqueFilename(String directory, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = (dot < 0) ? fileName : fileName.substring(0, dot);
        String ext = (dot < 0) ? "" : fileName.substring(dot);
        String name = fileName;
        for (int i = 1; new File(directory, name).exists(); i++)
            name = base + " " + i + ext;
        return name;
    }

    /**
     * Asks where to save a file with the extension ext, starting in the folder directory with the
     * name fileName. Returns the full path, with the extension added when the name lacks it, or
     * null when the user cancels or will not replace an existing file. With storeFolder the
     * folder chosen becomes the data_directory preference.
     */
    public static String saveFile(MilebexFrame frame, String directory, String fileName, String ext, boolean storeFolder) {
        File file = chooseSaveFile(frame, "Save As", directory, fileName, ext);
        if (file == null)
            return null;
        if (storeFolder)
            frame.getPreferences().put("data_directory", file.getParent() + File.separator);
        return file.getPath();
    }

    /**
     * The save dialog of saveExportFile and saveFile: the native one on Mac, which asks about
     * replacing a file itself, else a JFileChooser. Returns null when the user cancels or will
     * not replace an existing file.
     */
    private static File chooseSaveFile(MilebexFrame frame, String title, String directory, String fileName, String ext) {
        File file;
        if (frame.m_bOnMac) {
            FileDialog chooser = new FileDialog(frame, title, FileDialog.SAVE);
            chooser.setDirectory(directory);
            if (fileName != null)
                chooser.setFile(fileName);
            chooser.setVisible(true);
            if (chooser.getFile() == null)
                return null;
            file = new File(chooser.getDirectory(), chooser.getFile());
        } else {
            JFileChooser chooser = new JFileChooser(directory);
            chooser.setDialogTitle(title);
            chooser.setFileFilter(new HoboFileFilter(new String[] {ext}, "." + ext + " Files"));
            if (fileName != null)
                chooser.setSelectedFile(new File(directory, fileName));
            if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
                return null;
            file = chooser.getSelectedFile();
        }
        boolean bExtAdded = !file.getName().toLowerCase().endsWith("." + ext);
        if (bExtAdded)
            file = new File(file.getParentFile(), file.getName() + "." + ext);
        if ((!frame.m_bOnMac || bExtAdded) && file.exists()
            && JOptionPane.showConfirmDialog(frame, file.getName() + " already exists. Do you want to replace it?",
                                             title, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return null;
        return file;
    }

    /**
     * Whether a file may be written: yes if it does not exist, or the user agrees to replace it.
     * Without bAsk the save dialog has asked already and the answer is yes.
     */
    public static boolean replaceExistingFile(File file, boolean bAsk) {
        if (!file.exists() || !bAsk)
            return true;
        return JOptionPane.showConfirmDialog(null, file.getName() + " already exists. Do you want to replace it?",
                                             "Save As", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Writes the image of the logger's last readout (its header and samples, as read) to a new
     * temporary file, which is deleted when the program ends unless it is renamed first.
     * Returns its path, or null if it could not be written.
     */
    public static String saveTempFile(OLogger logger, MilebexFrame frame) {
        try {
            OResponseData image = logger.getDataSet().getLoggerImage();
            File temp = File.createTempFile("Readout", ".tmp");
            temp.deleteOnExit();
            new OIO(frame.getOnsetSystem()).write(temp.getPath(), image.getLoggerData(), image.getResponseLength());
            return temp.getPath();
        } catch (Exception e) {
            printStackTrace(e, frame.getOnsetSystem());
            return null;
        }
    }

    /**
     * Asks where to save the readout in the temporary file, as a .hobo file named after the
     * launch description in the data folder, and moves it there. Returns the new path, or null
     * if the user declines (the temporary file stays).
     */
    public static String renameTempFile(String tempFileName, MilebexFrame frame, String description) {
        return renameTempFile(tempFileName, frame, description, "hobo");
    }

    /**
     * As renameTempFile, for the readout of a serial logger: a .dtf file.
     */
    public static String renameTempFileDTF(String tempFileName, MilebexFrame frame, String description) {
        return renameTempFile(tempFileName, frame, description, "dtf");
    }

    static String renameTempFile(String tempFileName, MilebexFrame frame, String description, String ext) {
        if (tempFileName == null)
            return null;
        StringBuffer name = new StringBuffer();
        for (int i = 0; description != null && i < description.length(); i++)
            if (FilenameKeyListener.ILLEGAL_CHARS.indexOf(description.charAt(i)) < 0)
                name.append(description.charAt(i));
        if (name.toString().trim().length() == 0)
            name = new StringBuffer("Readout");
        String directory = frame.getPreferences().get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
        String fileName = saveFile(frame, directory, findUniqueFilename(directory, name.toString().trim() + "." + ext), ext, true);
        if (fileName == null)
            return null;
        try {
            Files.move(Paths.get(tempFileName), Paths.get(fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            printStackTrace(e, frame.getOnsetSystem());
            JOptionPane.showMessageDialog(frame, "The file " + fileName + " could not be saved.\n" + e.getMessage(),
                                          "Save Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return fileName;
    }
}
