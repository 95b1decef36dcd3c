/*
 * Opens a window that runs search on the object's title, keeps each answer line that holds an =,
 * and lists each one in a short form. The Select button copies the picked line's values into the
 * object, matched by label, and passes them on to the form. search is protected, so a subclass can
 * ask another service that answers in the same format. With no matches, a message box is shown and
 * the window is disposed before it is ever made visible.
 */
package net.sf.dc.console.movie;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.sf.dc.console.RecordForm;
import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.DCFrame;
import net.sf.dc.console.dialogs.MessageBox;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.http.HttpConnection;
import net.sf.dc.messages.Messages;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.Utilities;

/**
 * Looks the object's title up on the IMDB service (the IMDB_Address setting) and lists the
 * matches; the one picked fills the record form's empty fields. The service answers a line a
 * match: label=value pairs split by tabs, Image the address of the picture.
 */
public class ImdbMovieSearchForm extends DCFrame {

    private final DCObject dco;
    private final RecordForm form;
    /**
     * The raw answer lines, index for index with the list's entries, so select can read every pair
     * of the picked entry.
     */
    private final List<String> matches = new ArrayList<>();
    private final JList<String> list = new JList<>();

    public ImdbMovieSearchForm(DCObject dco, RecordForm form) {
        this.dco = dco;
        this.form = form;
        // Field 1 is the Title in every module defined in DCModule.
        String title = dco.getValue(1).toString();
        List<String> shown = new ArrayList<>();
        try {
            // search is called from this constructor, so an override such as the Amazon form's
            // runs before that subclass's own constructor body. Lines without an = are skipped.
            for (String line : search(title).split("\n")) {
                if (line.contains("=")) {
                    matches.add(line);
                    // The shown text drops the Image pair and every label: Title=Alien, Year=1979
                    // and Image=x, split by tabs, show as "Alien, 1979".
                    shown.add(Arrays.stream(line.split("\t")).filter(pair -> !pair.startsWith("Image="))
                            .map(pair -> pair.substring(pair.indexOf('=') + 1)).collect(Collectors.joining(", ")));
                }
            }
        } catch (Exception e) {
            // After a failed search, matches stays empty, so the no-results box follows.
            Messages.setMessage(e);
        }
        if (matches.isEmpty()) {
            new MessageBox(Resources.getText("MSG.msgNoResults", title), JOptionPane.INFORMATION_MESSAGE);
            // Nothing has been shown yet; dispose frees the frame and the constructor stops here.
            dispose();
            return;
        }
        list.setListData(shown.toArray(new String[0]));
        // The first match is selected up front, so Select works at once.
        list.setSelectedIndex(0);
        JButton select = ComponentFactory.getButton(Resources.getText("LBL.lblSelect"));
        select.addActionListener(e -> select());
        setTitle(Resources.getText("LBL.lblIMDBUpdate"));
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(select, BorderLayout.SOUTH);
        setSize(new Dimension(500, 250));
        // The centred position comes back in a Dimension, with x in width and y in height.
        Dimension location = Utilities.getCenteredWindowLocation(getSize());
        setLocation(location.width, location.height);
        setVisible(true);
    }

    /** The service's answer for the title. */
    protected String search(String title) throws Exception {
        // The title is added form-encoded (spaces as +) to the end of the address setting.
        URL url = new URL(Settings.getValueAsString("IMDB_Address") + URLEncoder.encode(title, "UTF-8"));
        return new HttpConnection(url).getString(url);
    }

    /** Puts the picked match's values into the object, and those into the form's empty fields. */
    private void select() {
        Object[] values = dco.getValues();
        String[] labels = dco.getLabels();
        try {
            for (String pair : matches.get(list.getSelectedIndex()).split("\t")) {
                // Each pair is split at its first =, so a value may itself contain =.
                String name = pair.substring(0, pair.indexOf('='));
                String value = pair.substring(pair.indexOf('=') + 1);
                for (int i = 0; i < labels.length; i++) {
                    // An Image pair downloads the picture for every picture field and stores its
                    // Base64 text. Every other pair goes to the field with the same label, and a
                    // pair that matches no label is dropped.
                    if (name.equals("Image") && dco.getFieldType(i) == ComponentFactory._PICTUREFIELD)
                        values[i] = new HttpConnection(new URL(value)).getImageAsBase64();
                    else if (name.equals(labels[i]))
                        values[i] = value;
                }
            }
        } catch (Exception e) {
            // After a failure, the values set so far are kept and still stored below.
            Messages.setMessage(e);
        }
        dco.setValues(values);
        form.setData(dco.getValues(), false);
        dispose();
    }
}
