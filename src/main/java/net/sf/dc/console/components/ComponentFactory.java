package net.sf.dc.console.components;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/** Makes the inputs of the record fields by type, 0 a short text, and reads and fills them. */
public class ComponentFactory {

    public static final int _LONGTEXTFIELD = 3;
    public static final int _PICTUREFIELD = 4;

    public static Color getRequiredColor() {
        return new Color(170, 0, 0);
    }

    public static Color getDisabledColor() {
        return new Color(225, 225, 225);
    }

    public static Border getBorder() {
        return BorderFactory.createLineBorder(Color.GRAY);
    }

    public static JLabel getLabel(String text) {
        return new JLabel(text);
    }

    public static JButton getButton(String text) {
        return new JButton(text);
    }

    public static ShortTextField getShortTextField(int length) {
        return new ShortTextField(length);
    }

    /** The input for a field of the type, named after its label. */
    public static JComponent getComponent(int type, String label, int length) {
        JComponent component;
        if (type == _PICTUREFIELD)
            component = new PictureField(false, true, false);
        else if (type == _LONGTEXTFIELD)
            component = new LongTextField();
        else
            component = getShortTextField(length);
        component.setName(label);
        return component;
    }

    /** The text of a text input; the Base64 text of a picture, null for none. */
    public static Object getComponentValue(int type, JComponent component) {
        if (type == _PICTUREFIELD)
            return ((PictureField) component).getValue();
        return ((JTextComponent) component).getText();
    }

    public static void setComponentValue(int type, JComponent component, Object value) {
        if (type == _PICTUREFIELD)
            ((PictureField) component).setValue(value);
        else
            ((JTextComponent) component).setText(value == null ? "" : value.toString());
    }
}
