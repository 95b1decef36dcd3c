package net.sf.ixbevan.util;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class SwingUtil {

    /** The program's main window: the first frame opened that is still showing. */
    public static Frame getRootFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing())
                return frame;
        }
        return JOptionPane.getRootFrame();
    }
}
