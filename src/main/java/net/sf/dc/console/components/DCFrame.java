package net.sf.dc.console.components;

import javax.swing.JFrame;

import net.sf.dc.core.IconLibrary;

/** The frame of every window the program opens. */
public class DCFrame extends JFrame {

    public DCFrame() {
        setIconImage(IconLibrary._icoMain.getImage());
    }
}
