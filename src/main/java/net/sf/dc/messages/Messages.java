package net.sf.dc.messages;

/** The program's message log, written to standard error. */
public class Messages {

    public static void setMessage(Exception e) {
        e.printStackTrace();
    }

    /** level: 1 information, 5 error. */
    public static void setMessage(String message, int level) {
        System.err.println((level >= 5 ? "ERROR: " : "") + message);
    }
}
