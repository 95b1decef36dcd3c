package net.sf.dc.console.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/** A modal Yes/No question; the answer is left in result. */
public class QuestionBox {

    /** true when the last question was answered Yes. */
    public static boolean result;

    public QuestionBox(String question, Component parent) {
        result = JOptionPane.showConfirmDialog(parent, question, UIManager.getString("OptionPane.titleText"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
