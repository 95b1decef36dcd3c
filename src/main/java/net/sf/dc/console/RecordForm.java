/*
 * Builds a window to create, view or edit one record held in a DCObject. Every field gets a label
 * and an input component matched to its field type. Plain fields go into an input panel, picture
 * fields into a picture panel, child records into a list, and a row of action buttons goes at the
 * bottom. The form is filled from the object's values, and its size is restored from a per-module
 * setting and stored again when the window closes. Save and Delete copy the form back into the
 * object and register requests on it naming TablePanel's closeRecord and methods of clazz. They
 * then call the object's save or delete method, and a ValidationException is shown as a warning
 * while the form stays open.
 */
package net.sf.dc.console;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.DCChildList;
import net.sf.dc.console.components.DCFrame;
import net.sf.dc.console.components.Layout;
import net.sf.dc.console.components.LongTextField;
import net.sf.dc.console.components.PictureField;
import net.sf.dc.console.components.ShortTextField;
import net.sf.dc.console.dialogs.MessageBox;
import net.sf.dc.console.dialogs.QuestionBox;
import net.sf.dc.console.movie.ImdbMovieSearchForm;
import net.sf.dc.console.software.AmazonSoftwareSearchForm;
import net.sf.dc.core.IconLibrary;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.core.objects.Requestor;
import net.sf.dc.exceptions.ValidationException;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;
import net.sf.ixbevan.util.StringUtils;
import net.sf.ixbevan.util.Utilities;

public class RecordForm extends DCFrame {

    private DCObject dco;
    private final DCModule module;
    private JLabel[] cLabels;
    private JComponent[] cInputFields;
    private final Color colorRequired = ComponentFactory.getRequiredColor();
    private final Color color = Settings.getValueAsColor("Background_Color");
    private boolean picturesShown = false;
    private boolean childrenShown = false;
    /**
     * Class named in the removeRows and updateRow requests.
     */
    private Class clazz;
    /**
     * False means the form creates a new record: the key field is blanked and saveNew is used.
     */
    private final boolean update;
    /**
     * Table row passed to the removeRows request when the record is deleted.
     */
    private final int row;
    /**
     * Always assigned by getChildrenPanel, even when there are no children, so saveValues can read
     * it.
     */
    private DCChildList childList;

    public RecordForm(boolean readOnly, boolean update, DCObject dco, boolean imdb, boolean amazon, Class clazz, int row) {
        this.dco = dco;
        this.clazz = clazz;
        this.row = row;
        this.update = update;

        module = dco.getModule();

        setResizable(true);
        setIconImage(IconLibrary._icoMain.getImage());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        if (!update)
            setTitle(Resources.getText("LBL.lblNewRecord"));
        else
            setTitle(Resources.getText("LBL.lblRecord", (String) dco.getValue(0)));

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        getContentPane().setBackground(color);
        setBackground(color);
        getContentPane().setLayout(Layout.getGBL());

        // The input components must exist before the panels are built. getPicturePanel and
        // getChildrenPanel set picturesShown and childrenShown, which the next line reads.
        initializeComponents();
        JPanel actionPanel = getActionPanel(readOnly, amazon, imdb);
        JPanel panel = getInputPanel();
        JPanel panelPicture = getPicturePanel();
        DCChildList table = getChildrenPanel();

        // The picture panel and action panel span two columns whenever pictures or children are
        // shown. The child list always spans two.
        int g_width = (picturesShown || childrenShown) ? 2 : 1;

        getContentPane().add(panel
                , Layout.getGBC(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        if (childrenShown)
            getContentPane().add(table, Layout.getGBC(0, 1, 2, 1, 1.0, 1.0
                    , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        if (picturesShown)
            getContentPane().add(panelPicture, Layout.getGBC(0, 2, g_width, 1, 1.0, 1.0
                    , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(actionPanel
                , Layout.getGBC(0, 5, g_width, 1, 0.0, 0.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        setRequiredFields();
        setReadonly(readOnly);
        // true overwrites every component with the object's current values.
        setData(dco.getValues(), true);
        pack();

        // The saved size replaces the packed size, so pack only gives the components their initial
        // layout.
        setSize(Settings.getValueAsDimension(getRecordSizeSetting()));

        Dimension dim = Utilities.getCenteredWindowLocation(getSize());
        setLocation(dim.width, dim.height);
        setVisible(true);
    }

    public void close() {
        // The size is saved before anything is released. A second call finds cInputFields null and
        // only saves the size and disposes.
        Settings.setValue(getRecordSizeSetting(), getSize());
        if (cInputFields != null) {
            for (int i = 0; i < cInputFields.length; i++) {
                if (cInputFields[i] instanceof PictureField) {
                    ((PictureField) cInputFields[i]).flush();
                }
                cInputFields[i] = null;
            }
            for (int j = 0; j < cLabels.length; j++) {
                cLabels[j] = null;
            }
            clazz = null;
            dco = null;
            cLabels = null;
            cInputFields = null;
            if (childList != null) {
                childList.flush();
                childList = null;
            }
            Runtime.getRuntime().gc();
        }
        dispose();
    }

    public void setData(Object[] data, boolean overwriteValues) {
        Object comp;
        // data is ordered like getFieldIndices: data[i] goes to the component at fieldIndices[i],
        // not to component i.
        int[] fieldIndices = dco.getFieldIndices();
        for (int i = 0; i < dco.getFieldIndices().length; i++) {
            comp = ComponentFactory.getComponentValue(dco.getFieldType(fieldIndices[i])
                    , cInputFields[fieldIndices[i]]);
            // Each component's current value is read through the same field-type dispatch used for
            // writing.
            boolean empty = comp == null || StringUtils.isEmpty(comp.toString());
            // Without overwriteValues, only components that are null or have empty text receive
            // data. For example, a field already showing "abc" keeps it.
            if ((empty || overwriteValues) && data[i] != "") {
                ComponentFactory.setComponentValue(dco.getFieldType(fieldIndices[i])
                        , cInputFields[fieldIndices[i]], data[i]);
            }
        }
    }

    private void setReadonly(boolean readonly) {
        if (readonly) {
            // Applies to every component, including the key field at index 0.
            for (int i = 0; i < cInputFields.length; i++) {
                cInputFields[i].setEnabled(false);
                cInputFields[i].setBackground(ComponentFactory.getDisabledColor());
            }
        }
    }

    private void setRequiredFields() {
        // Each required field is a field number that indexes cLabels. Only the label's colour
        // changes.
        int[] requiredFields = dco.getRequiredFields();
        for (int i = 0; i < dco.getRequiredFields().length; i++) {
            cLabels[requiredFields[i]].setForeground(colorRequired);
        }
    }

    private String getRecordSizeSetting() {
        String recordSize = "Record_Form_Size";
        // Modules 0 to 3 each get their own key, and any other module index shares
        // Record_Form_Size. The same key is read in the constructor and written in close.
        if (module.getIndex() == 2) {
            recordSize = "Movie_Record_Form_Size";
        }
        else if (module.getIndex() == 1) {
            recordSize = "Software_Record_Form_Size";
        }
        else if (module.getIndex() == 0) {
            recordSize = "Software_Cat_Record_Form_Size";
        }
        else if (module.getIndex() == 3) {
            recordSize = "Music_Record_Form_Size";
        }
        return recordSize;
    }

    private Object[] getData() {
        Object[] data = dco.getValues();
        // Component i is read as field i, so the result is ordered by field number, unlike the
        // data given to setData.
        for (int i = 0; i < cInputFields.length; i++) {
            data[i] = ComponentFactory.getComponentValue(dco.getFieldType(i), cInputFields[i]);
        }
        // A new record has no key yet, so the unique-key slot is sent as an empty string.
        if (!update)
            data[0] = "";
        return data;
    }

    //actions- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void startAmazonUpdate() {
        getData();
        // A fresh object from the module receives the values currently on screen. The search form
        // is also given this form.
        DCObject amazonObject = module.getDataCrowObject();
        amazonObject.setValues(this.getData());
        new AmazonSoftwareSearchForm(amazonObject, this);
    }

    private void startIMDBUpdate() {
        getData();
        DCObject imdbObject = module.getDataCrowObject();
        imdbObject.setValues(this.getData());
        new ImdbMovieSearchForm(imdbObject, this);
    }

    private void deleteValues() {
        new QuestionBox(Resources.getText("MSG.msgDeleteQuestion"), this);
        // The answer is read from QuestionBox's static result after the dialog returns.
        if (QuestionBox.result) {
            // Only the key is kept after the values are cleared.
            String key = dco.getValue(0).toString();
            dco.clearValues();
            dco.setValue(0, key);
            dco.setSilence(true);

            Object[] obj = {this};
            // Registers requests naming TablePanel's closeRecord with this form and clazz's
            // removeRows with this form's row, before delete() runs.
            dco.addRequestor(new Requestor(TablePanel.class,
                    "closeRecord", obj));
            dco.addRequestor(new Requestor(clazz, "removeRows", new Object[]{new int[]{row}}));
            dco.delete();
        }
    }

    private void saveValues() {
        // The key is read before any value is copied, so updateRow receives the key the record had
        // when the form opened.
        String pk = dco.getValue(0).toString();
        Object[] obj = {this};
        dco.addRequestor(new Requestor(TablePanel.class,
                "closeRecord", obj));
        Object[] data = getData();
        // Nulls become empty strings, so the equals checks below never meet a null entry.
        for (int i = 0; i < data.length; i++)
            data[i] = (data[i] == null) ? "" : data[i];
        // The object's children are replaced by whatever the child list holds now.
        dco.removeChildren();
        DCObject[] children = childList.getChildren();
        for (int j = 0; j < children.length; j++)
        {
            dco.addChild(children[j]);
        }
        dco.setSilence(true);
        if (!update) {
            // For a new record, undoChanges runs before the values are set, and then only
            // non-empty values are written.
            dco.undoChanges();
            for (int i = 0; i < data.length; i++) {
                if (!data[i].equals(""))
                    dco.setValue(i, data[i]);
            }
            // The key is forced empty again before saveNew.
            dco.setValue(0, "");
            try {
                dco.saveNew();
            }
            catch (ValidationException ve) {
                // The form stays open so the user can correct the input.
                new MessageBox(ve.getMessage(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        else {
            Object[] oldVals = dco.getValues();
            for (int i = 0; i < data.length; i++) {
                // Only values whose text differs are written. A field without a previous value
                // counts as empty.
                if ((oldVals[i] == null ? "" : oldVals[i].toString()).equals(data[i].toString()))
                    continue;
                // For example, an old value of null and a new value of "" compare equal, so that
                // field is skipped.
                dco.setValue(i, data[i]);
            }
            // updateRow is requested and saveUpdate called only if at least one field changed.
            if (dco.isChanged()) {
                dco.addRequestor(new Requestor(clazz, "updateRow"
                        , new Object[]{pk, data}));

                try {
                    dco.saveUpdate();
                }
                catch (ValidationException ve) {
                    new MessageBox(ve.getMessage(), JOptionPane.WARNING_MESSAGE);
                    return;

                }
            }
        }
    }

    private class ExitAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            close();
        }
    }

    private class AmazonAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            startAmazonUpdate();
        }
    }

    private class IMDBAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            startIMDBUpdate();
        }
    }

    private class SaveAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            saveValues();
        }
    }

    private class DeleteAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            deleteValues();
        }
    }

    //end actions - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    private void initializeComponents() {
        String[] labels = dco.getLabels();
        int[] lengths = dco.getMaxFieldLengths();
        int[] types = dco.getFieldTypes();
        // Both arrays have one slot per field type, so a field number indexes labels and
        // components alike.
        cLabels = new JLabel[types.length];
        cInputFields = new JComponent[types.length];
        // Field 0 always becomes a read-only, disabled-coloured short text field of length 100,
        // whatever its declared type.
        cLabels[0] = ComponentFactory.getLabel(labels[0]);
        ShortTextField uniqueKey;
        uniqueKey = ComponentFactory.getShortTextField(100);
        uniqueKey.setBackground(ComponentFactory.getDisabledColor());
        uniqueKey.setEditable(false);
        cInputFields[0] = uniqueKey;
        for (int i = 1; i < types.length; i++) {
            cLabels[i] = ComponentFactory.getLabel(labels[i]);
            // Every other field gets a component chosen by its type, its label and its maximum
            // length.
            JComponent cmp = ComponentFactory.getComponent(types[i], labels[i], lengths[i]);
            cInputFields[i] = cmp;
        }
    }

    private JPanel getInputPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(Layout.getGBL());
        panel.setBackground(color);
        int row = 0;
        int col = 0;
        int[] types = dco.getFieldTypes();
        for (int i = 0; i < types.length; i++) {
            // Hidden fields and picture fields are left out here; picture fields are placed by
            // getPicturePanel.
            if (dco.isHidden(i) || cInputFields[i] instanceof PictureField)
                continue;
            JComponent cmp = cInputFields[i];
            cLabels[i].setBackground(color);
            int weight = 1;
            // Each visible field takes one row, with its label in column 0 and its component in
            // column 1.
            int fill = GridBagConstraints.HORIZONTAL;
            // long text fields are wrapped in a scroll pane
            if (types[i] == ComponentFactory._LONGTEXTFIELD) {
                fill = GridBagConstraints.BOTH;
                // Weight 50 against 1 for the other rows lets long text areas take most of the
                // extra height.
                weight = 50;
                LongTextField field = (LongTextField) cmp;
                field.setMargin(new Insets(0, 0, 0, 5));
                JScrollPane pane = new JScrollPane(field);
                pane.setBorder(ComponentFactory.getBorder());
                pane.setPreferredSize(new Dimension(100, 100));
                pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                cmp = pane;
            }
            else {
                // Every component other than a long text field gets a fixed preferred size of
                // 200x20.
                cmp.setPreferredSize(new Dimension(200, 20));
            }

            cLabels[i].setPreferredSize(new Dimension(100, 20));

            panel.add(cLabels[i],
                    Layout.getGBC(col, row, 1, 1, 1.0, 1.0
                            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

            panel.add(cmp,
                    Layout.getGBC(col + 1, row, 1, 1, weight, weight
                            , GridBagConstraints.NORTHWEST, fill, new Insets(0, 0, 0, 0), 0, 0));

            row++;
        }

        return panel;
    }

    private DCChildList getChildrenPanel() {

        DCObject[] children = dco.getChildren();

        // The list is created either way. childrenShown becomes true only when there are children,
        // and the list is only added to the window then.
        if (children != null && children.length > 0)
        {
            childList = new DCChildList(module.getChildModule()
                    ,children);
            childrenShown = true;
        }
        else
            childList = new DCChildList(module.getChildModule()
                    ,null);

        return childList;
    }

    private JPanel getPicturePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(Layout.getGBL());
        panel.setBackground(color);
        int row = 0;
        int col = 0;
        int[] types = dco.getFieldTypes();
        for (int i = 0; i < types.length; i++) {
            JComponent cmp = cInputFields[i];
            // Only picture fields that are not hidden are placed, each with its label above its
            // component.
            if (dco.isHidden(i) || !(cInputFields[i] instanceof PictureField))
                continue;
            picturesShown = true;
            // The first three pictures fill columns 0 to 2, with labels on row 0 and components on
            // row 1. At the fourth, col resets to 0 and row becomes 2, so it goes in column 0 with
            // its label on row 2 and its component on row 3.
            if (col == 3) {
                col = 0;
                row = 2;
            }

            panel.add(cLabels[i],
                    Layout.getGBC(col, row, 1, 1, 1.0, 1.0
                            , GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            // The preferred size is set to the minimum size, which lets BOTH fill and weight 5
            // decide how far the picture grows.
            cmp.setPreferredSize(cmp.getMinimumSize());

            panel.add(cmp,
                    Layout.getGBC(col, row + 1, 1, 1, 5.0, 5.0
                            , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            col++;

        }

        return panel;
    }

    private JPanel getActionPanel(boolean readonly, boolean amazon, boolean imdb) {
        JPanel panel = new JPanel(false);
        panel.setBackground(color);
        panel.setLayout(Layout.getGBL());

        String objectName = module.getObjectName();

        JButton buttonClose = ComponentFactory.getButton(Resources.getText("LBL.lblClose"));
        JButton buttonDelete = ComponentFactory.getButton(Resources.getText("LBL.lblDelete", objectName));
        JButton buttonModuleUpdate = null;
        // If both flags are true, the IMDB button is built and the Amazon button is not. Both use
        // the same mnemonic, U.
        if (imdb) {
            buttonModuleUpdate = ComponentFactory.getButton(Resources.getText("LBL.lblIMDBUpdate"));
            buttonModuleUpdate.addActionListener(new IMDBAction());
            buttonModuleUpdate.setToolTipText(Resources.getText("TLT.tpIMDBUpdate"));
            buttonModuleUpdate.setMnemonic(KeyEvent.VK_U);
        }
        else if (amazon) {
            buttonModuleUpdate = ComponentFactory.getButton(Resources.getText("LBL.lblAmazonUpdate"));
            buttonModuleUpdate.addActionListener(new AmazonAction());
            buttonModuleUpdate.setToolTipText(Resources.getText("TLT.tpAmazonUpdate"));
            buttonModuleUpdate.setMnemonic(KeyEvent.VK_U);
        }
        JButton buttonSave = ComponentFactory.getButton(Resources.getText("LBL.lblSave", objectName));

        buttonSave.setMnemonic(KeyEvent.VK_S);
        buttonSave.setToolTipText(Resources.getText("TLT.tpSave"));
        buttonSave.addActionListener(new SaveAction());

        buttonClose.setMnemonic(KeyEvent.VK_C);
        buttonClose.setToolTipText(Resources.getText("TLT.tpClose"));
        buttonClose.addActionListener(new ExitAction());

        buttonDelete.setMnemonic(KeyEvent.VK_D);
        buttonDelete.setToolTipText(Resources.getText("TLT.tpDelete"));
        buttonDelete.addActionListener(new DeleteAction());

        // All buttons are built, but only some are added. Save is shown unless the form is
        // read-only, the update button only when amazon or imdb is set, and Delete only for an
        // existing record that is not read-only. Close is always shown. Each button keeps a fixed
        // column, 0 to 3.
        if (!readonly)
            panel.add(buttonSave,
                    Layout.getGBC(0, 0, 1, 1, 1.0, 1.0
                            , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        if (amazon || imdb)
            panel.add(buttonModuleUpdate,
                    Layout.getGBC(1, 0, 1, 1, 1.0, 1.0
                            , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        if (update && !readonly)
            panel.add(buttonDelete,
                    Layout.getGBC(2, 0, 1, 1, 1.0, 1.0
                            , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(buttonClose,
                Layout.getGBC(3, 0, 1, 1, 1.0, 1.0
                        , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }
}
