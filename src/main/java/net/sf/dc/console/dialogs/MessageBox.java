package net.sf.dc.console.dialogs;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.sf.ixbevan.util.SwingUtil;

/** A modal message box; type as JOptionPane's: 0 error, 1 information, 2 warning. */
public class MessageBox {

    public MessageBox(String message, int type) {
        JOptionPane.showMessageDialog(SwingUtil.getRootFrame(), message,
                UIManager.getString("OptionPane.messageDialogTitle"), type);
    }
}
