package net.sf.dc.console.components;

import javax.swing.JTextArea;

/** A text input of several lines, wrapped at words. */
public class LongTextField extends JTextArea {

    public LongTextField() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
