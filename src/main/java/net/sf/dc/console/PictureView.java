/*
 * Shows a picture in a modal dialog and lets the user replace it from an image file, remove it,
 * keep it with Save or leave with Close. The constructor builds the panels, sizes and centres the
 * window, and then shows it modally, so it returns only once a button or the close box has
 * disposed the dialog. The caller then reads wasClosed, getUrl and getPictureBase64. Import and
 * delete both work on the shared picture field and then call correctSize, which repacks the dialog
 * around the new picture.
 */
package net.sf.dc.console;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.FileField;
import net.sf.dc.console.components.Layout;
import net.sf.dc.console.components.PictureField;
import net.sf.dc.console.dialogs.MessageBox;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.SwingUtil;
import net.sf.ixbevan.util.Utilities;

public class PictureView extends JDialog {

    private FileField ffOpenPicture;
    private PictureField picField;
    /**
     * Starts as the URL given to the constructor. It is cleared by Delete and is also null after
     * any import.
     */
    private URL url;
    /**
     * Created with the dialog rather than in buildPanel, so correctSize can always size it.
     */
    private JPanel panelPicture = new JPanel(false);

    //actions ----------------------------------------------------------------------------

    private class ActionSave implements ActionListener {
        /**
         * Only disposes the dialog. picField is not flushed or nulled, so getPictureBase64 still
         * works after Save.
         */
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    }

    private class ActionClose implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The Close button and the window's close box set this flag; Save leaves wasClosed()
            // false.
            closed = true;
            dispose();
        }
    }

    private class ActionDelete implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Clears both the stored URL and the field's value. It then refreshes the field and
            // lets correctSize shrink the dialog to its empty-picture size.
            url = null;
            picField.setValue(null);
            picField.updateUI();
            correctSize();
        }
    }

    private class ActionImportImage implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                // A null result means no file was chosen, which clears the picture in the else
                // branch.
                File file = ffOpenPicture.getFile();
                // files larger than 100 KB are refused
                if (file != null && file.length() > 102400) {
                    new MessageBox(Resources.getText("MSG.msgImageFileIsTooLarge", "100"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (file != null) {
                    // url is set only for setValue and cleared right after. From then on the
                    // picture is held by picField and is read back through getPictureBase64, not
                    // getUrl.
                    url = file.toURL();
                    picField.setValue(url);
                    correctSize();
                    url = null;
                }
                else {
                    url = null;
                    picField.setValue(null);
                }
            }
            catch (Exception exception) {
                // Any exception thrown in the block is handed to Messages and does not escape the
                // listener.
                Messages.setMessage(exception);
            }
        }
    }

    //end actions ------------------------------------------------------------------------

    private boolean closed = false;

    /**
     * url must be stored before buildPanel, because buildPanel loads it into the new picture
     * field.
     */
    public PictureView(URL url) {
        super(SwingUtil.getRootFrame());
        this.url = url;
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The close box marks the dialog closed and calls close(), which also flushes and
                // drops the fields.
                closed = true;
                close();
            }
        });

        buildPanel();
        correctSize();

        Dimension dim = Utilities.getCenteredWindowLocation(getSize());
        setLocation(dim.width, dim.height);
        setModal(true);
        setVisible(true);
    }

    /**
     * After this call picField is null, so getPictureBase64 must not be called once the close box
     * has been used.
     */
    public void close() {
        picField.flush();
        ffOpenPicture = null;
        picField = null;
        dispose();
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Returns the string form of the field's value, or null when the field holds none.
     */
    public String getPictureBase64() {
        if (picField.getValue() != null)
            return picField.getValue().toString();
        else
            return null;
    }

    public boolean wasClosed() {
        return closed;
    }

    /**
     * Picks the picture panel size from the field's preferred size. An empty field gets a box w
     * wide and w+100 high. A picture larger than 640x480 on both sides is capped at 640x480.
     * Anything else gets 20 pixels of padding. For example, 800x400 is not capped because its
     * height is within 480, so the panel becomes 820x420.
     */
    private void correctSize() {
        Dimension dim = picField.getPreferredSize();
        if (picField.isEmpty()) {
            panelPicture.setPreferredSize(new Dimension(dim.width, dim.width + 100));
            pack();
        }
        else if (dim.height > 480 && dim.width > 640) {
            panelPicture.setPreferredSize(new Dimension(640, 480));
            pack();
        }
        else {
            panelPicture.setPreferredSize(new Dimension(dim.width + 20, dim.height + 20));
            pack();
        }
    }

    /**
     * Stacks three panels in one column: the picture (weight 40, so it takes most of the extra
     * space), the file field, and a row of Save, Delete and Close.
     */
    private void buildPanel() {
        Color bgColor = Settings.getValueAsColor("Background_Color");
        JPanel panelInput = new JPanel(false);
        JPanel panelAction = new JPanel(false);

        panelPicture.setBackground(bgColor);
        panelInput.setBackground(bgColor);
        panelAction.setBackground(bgColor);
        getContentPane().setBackground(bgColor);

        JButton buttonSave = ComponentFactory.getButton(Resources.getText("LBL.lblSavePicture"));
        JButton buttonDelete = ComponentFactory.getButton(Resources.getText("LBL.lblDeletePicture"));
        JButton buttonClose = ComponentFactory.getButton(Resources.getText("LBL.lblClose"));

        buttonSave.addActionListener(new ActionSave());
        buttonClose.addActionListener(new ActionClose());
        buttonDelete.addActionListener(new ActionDelete());

        panelAction.setLayout(Layout.getGBL());
        panelInput.setLayout(Layout.getGBL());
        panelPicture.setLayout(Layout.getGBL());

        panelPicture.setMaximumSize(new Dimension(640, 480));

        picField = new PictureField(true, false, false);
        picField.setValue(url);

        panelPicture.add(picField,
                Layout.getGBC(0, 0, 1, 1, 40.0, 40.0
                        , GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        ffOpenPicture = new FileField(false, false, new PictureFileFilter());
        // The import action is registered on the file field, so choosing a file there loads it
        // into the picture field.
        ffOpenPicture.addListener(new ActionImportImage());

        panelInput.add(ffOpenPicture
                , Layout.getGBC(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        panelAction.add(buttonSave,
                Layout.getGBC(0, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panelAction.add(buttonDelete,
                Layout.getGBC(1, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panelAction.add(buttonClose,
                Layout.getGBC(2, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));



        getContentPane().setLayout(Layout.getGBL());

        this.setTitle(Resources.getText("LBL.lblPictureViewer"));

        getContentPane().add(panelPicture,
                Layout.getGBC(0, 0, 1, 1, 40.0, 40.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(panelInput,
                Layout.getGBC(0, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(panelAction,
                Layout.getGBC(0, 2, 1, 1, 1.0, 1.0
                        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    private static class PictureFileFilter extends FileFilter {

        private PictureFileFilter() {
        }

        public boolean accept(File file) {
            // Directories are accepted so the chooser can browse into folders.
            if (file.isDirectory())
                return true;

            // The extension is compared with equals against five lowercase names: jpg, jpeg, png,
            // gif and bmp.
            if (Utilities.getExtension(file).equals("jpg")
                    || Utilities.getExtension(file).equals("jpeg")
                    || Utilities.getExtension(file).equals("png")
                    || Utilities.getExtension(file).equals("gif")
                    || Utilities.getExtension(file).equals("bmp"))
                return true;
            else
                return false;
        }

        public String getDescription() {
            return Resources.getText("LBL.lblPicFileFilter");
        }
    }
}
