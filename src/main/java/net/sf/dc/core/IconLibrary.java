package net.sf.dc.core;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconLibrary {

    /** The window icon: a blank placeholder, since the art is missing. */
    public static final ImageIcon _icoMain = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
