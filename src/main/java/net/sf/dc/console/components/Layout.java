/*
 * Static helpers that return a new GridBagLayout and a GridBagConstraints, whose eleven arguments
 * are passed on in the constructor's own order, so each grid cell is set in one call.
 */
package net.sf.dc.console.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class Layout {

    public static GridBagLayout getGBL() {
        return new GridBagLayout();
    }

    public static GridBagConstraints getGBC(int x, int y, int width, int height, double weightx, double weighty,
                                            int anchor, int fill, Insets insets, int ipadx, int ipady) {
        return new GridBagConstraints(x, y, width, height, weightx, weighty, anchor, fill, insets, ipadx, ipady);
    }
}
