package net.sf.ixbevan.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The program's texts, read from resources.properties beside this class. {0} in a text stands for
 * the argument.
 */
public class Resources {

    private static final ResourceBundle texts = ResourceBundle.getBundle("net.sf.ixbevan.util.resources");

    public static String getText(String key) {
        return texts.getString(key);
    }

    public static String getText(String key, String arg) {
        return MessageFormat.format(texts.getString(key), arg);
    }
}
