package net.sf.ixbevan.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

import net.sf.dc.messages.Messages;

/**
 * Static utility methods
 */
public class Utilities {
    private static Random random = new Random();

    private static String cacheDirectory;

    static {
        try {
            File file = new File(".");
            cacheDirectory = file.getCanonicalFile() + File.separator + "cache" + File.separator;
        } catch (Exception e) {
            Messages.setMessage(e);
        }
    }

    /**
     * Util method where it accepts a dimension of windows and based on the local screen size resolution
     * it will return the location of the new window so that it is centered on
     * the screen
     */
    public static Dimension getCenteredWindowLocation(Dimension windowsDimension) {
        Dimension windowsLocation = Toolkit.getDefaultToolkit().getScreenSize();
        windowsLocation.height = (windowsLocation.height - windowsDimension.height) / 2;
        windowsLocation.width = (windowsLocation.width - windowsDimension.width) / 2;

        return windowsLocation;
    }

    /**
     * Returns an id in the form MMDD followed by a non-negative random number
     */
    public static String getUniqueID() {
        Calendar calendar = Calendar.getInstance();
        long randomNumber = random.nextLong();

        if (randomNumber < 0) randomNumber = randomNumber * (-1); //In case it gives you a negative number

        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String day = "" + calendar.get(Calendar.DATE);

        if (month.length() == 1) month = "0" + month;
        if (day.length() == 1) day = "0" + day;

        return month + day + randomNumber;
    }

    /**
     * Util method to get the extension of a file
     */
    public static String getExtension(File file) {
        String file_name = file.getName().toLowerCase();

        int index = file_name.lastIndexOf(".");

        if (index == -1) return "";

        return file_name.substring(index + 1);
    }

    /**
     * Based on the URL send the base 64 encoding of the first 100
     * bytes (without the last two characters) for comparison
     */
    public static String getCompareStringForFile(URL url)
                                          throws Exception {
        byte buffer[] = new byte[100];
        try (RandomAccessFile reader = new RandomAccessFile(url.getFile(), "r")) {
            reader.readFully(buffer);
        }

        String result = String.valueOf(Base64.encode(buffer));

        return result.substring(0, result.length() - 2);
    }

    /**
     * Util method that reads the whole content of a file
     */
    public static byte[] readFile(File file)
                           throws Exception {
        RandomAccessFile reader = new RandomAccessFile(file, "r");
        byte buffer[] = new byte[(int) reader.length()];
        reader.readFully(buffer);
        reader.close();

        return buffer;
    }

    /**
     * This is an util method to create a cache image based on
     * the base 64 string and return a URL object pointing to it
     */
    public static URL createCachedImage(String base64ImageString) {
        try {
            if (cacheDirectory == null) {
                throw new RuntimeException("Cache directory does not exist! Severe error !");
            }
            return createCachedImage(base64ImageString, cacheDirectory + getUniqueID() + ".jpg");
        } catch (Exception e) {
            Messages.setMessage(Resources.getText("MSG.msgCouldNotCreateCacheForPicture"), 5);
            Messages.setMessage(e);

            return null;
        }
    }

    /**
     * This is an util method to create a cache image based on
     * the base 64 string and return a URL object pointing to it
     */
    public static URL createCachedImage(String base64String, String fileString) {
        byte byteBuffer[];

        try {
            byteBuffer = Base64.decode(base64String.toCharArray());
        } catch (Exception exception) {
            Messages.setMessage(exception);
            return null;
        }

        try {
            File cacheFolder = new File("." + File.separator + "cache");
            if (!cacheFolder.exists()) {
                cacheFolder.mkdirs();
            }

            File tmpFile = new File(fileString);

            FileOutputStream fos = new FileOutputStream (tmpFile.toString());
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write (byteBuffer);
            bos.flush();

            fos.close();
            bos.close();

            return tmpFile.toURL();
        } catch (Exception exception) {
            Messages.setMessage(Resources.getText("MSG.msgCouldNotCreateCacheForPicture"), 5);
            Messages.setMessage(exception);

            return null;
        }
    }

    /**
     * Getter method in order to access the cache directory
     */
    public static String getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * Util method to convert a file to a base 64 string
     */
    public static String fileToBase64String(URL imageURL) {
        try {
            if (imageURL == null) return "";

            File file = new File(imageURL.getFile());
            byte data[] = readFile(file);

            return String.valueOf(Base64.encode(data));
        } catch (Exception e) {
            Messages.setMessage(Resources.getText("MSG.msgCouldNotLoadPicture"), 5);
            Messages.setMessage(e);
        }

        return "";
    }
}
