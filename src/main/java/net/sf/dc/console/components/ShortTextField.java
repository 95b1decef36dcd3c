/*
 * Caps the input length by giving the field a PlainDocument whose insertString cuts any text that
 * would go past the length.
 */
package net.sf.dc.console.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A one-line text input that takes no more characters than its length. */
public class ShortTextField extends JTextField {

    public ShortTextField(int length) {
        setDocument(new PlainDocument() {
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                // Overflowing input is cut to the room left. With length 4 and "ab" held, pasting
                // "cdef" keeps "cd"; when the field is full, Math.max keeps the cut at zero.
                if (text != null && getLength() + text.length() > length)
                    text = text.substring(0, Math.max(0, length - getLength()));
                super.insertString(offset, text, attributes);
            }
        });
    }
}
