package net.sf.ixbevan.jflexsett.settings;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.sf.dc.messages.Messages;

/**
 * The program's settings: the defaults shipped in settings.properties beside this class, overlaid
 * by the values changed with setValue, which are saved to settings.properties in the working
 * folder and read again at the next start.
 */
public class Settings {

    private static final File file = new File("settings.properties");
    private static final Properties defaults = new Properties();
    private static final Properties values = new Properties(defaults);

    static {
        try (InputStream in = Settings.class.getResourceAsStream("settings.properties")) {
            defaults.load(in);
            if (file.exists()) {
                try (InputStream saved = new FileInputStream(file)) {
                    values.load(saved);
                }
            }
        } catch (IOException e) {
            Messages.setMessage(e);
        }
    }

    public static String getValueAsString(String key) {
        return values.getProperty(key, "");
    }

    public static int getValueAsInt(String key) {
        return Integer.parseInt(getValueAsString(key).trim());
    }

    /** A colour written as #RRGGBB. */
    public static Color getValueAsColor(String key) {
        return Color.decode(getValueAsString(key).trim());
    }

    /** A size written as width,height. */
    public static Dimension getValueAsDimension(String key) {
        String[] size = getValueAsString(key).split(",");
        return new Dimension(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
    }

    /** Stores the value, a Dimension as width,height, and saves the changed settings. */
    public static void setValue(String key, Object value) {
        if (value instanceof Dimension) {
            Dimension size = (Dimension) value;
            value = size.width + "," + size.height;
        }
        values.setProperty(key, value.toString());
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            Messages.setMessage(e);
        }
    }
}
