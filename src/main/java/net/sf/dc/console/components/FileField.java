package net.sf.dc.console.components;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/** The chosen file and a button that opens a file chooser; a choice calls the listeners. */
public class FileField extends JPanel {

    private final JTextField text = new JTextField();
    private final List<ActionListener> listeners = new ArrayList<>();
    private File file;

    /** The two flags have no meaning here: the chooser opens a file to read. */
    public FileField(boolean unused, boolean unused2, FileFilter filter) {
        super(new BorderLayout());
        text.setEditable(false);
        JButton button = ComponentFactory.getButton("...");
        button.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileFilter(filter);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = chooser.getSelectedFile();
                text.setText(file.getPath());
                for (ActionListener listener : listeners)
                    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, file.getPath()));
            }
        });
        add(text, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** The chosen file, or null. */
    public File getFile() {
        return file;
    }

    public void addListener(ActionListener listener) {
        listeners.add(listener);
    }
}
