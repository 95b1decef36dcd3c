package net.sf.dc.console;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.sf.dc.console.components.ComponentFactory;
import net.sf.dc.console.components.DCFrame;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.util.Resources;

/**
 * The table of one module's records, a column for each field that is neither hidden nor a
 * picture, with buttons that open a record in RecordForm; and the start of the program. The static
 * methods, called by the requestors of RecordForm, act on the table last made.
 */
public class TablePanel extends JPanel {

    private static TablePanel shown;

    private final DCModule module;
    private final List<Integer> fields = new ArrayList<>();
    private final DefaultTableModel model = new DefaultTableModel() {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);

    /** args[0]: the index of the module, as DCModule gives them. */
    public static void main(String[] args) {
        DCModule module = DCModule.get(Integer.parseInt(args[0]));
        DCFrame frame = new DCFrame();
        frame.setTitle(module.getObjectName());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new TablePanel(module));
        frame.pack();
        frame.setVisible(true);
    }

    public TablePanel(DCModule module) {
        super(new BorderLayout());
        this.module = module;
        shown = this;
        int[] types = module.getFieldTypes();
        for (int i = 0; i < types.length; i++) {
            if (!module.isHidden(i) && types[i] != ComponentFactory._PICTUREFIELD) {
                fields.add(i);
                model.addColumn(module.getLabels()[i]);
            }
        }
        JPanel buttons = new JPanel();
        buttons.add(getButton("LBL.lblNew", e -> newRecord()));
        buttons.add(getButton("LBL.lblEdit", e -> open(false)));
        buttons.add(getButton("LBL.lblView", e -> open(true)));
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        load();
    }

    public static void closeRecord(RecordForm form) {
        form.close();
    }

    public static void removeRows(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--)
            shown.model.removeRow(rows[i]);
    }

    /** Shows the values in the row of the record with the key. */
    public static void updateRow(String key, Object[] values) {
        Object[] cells = shown.getRow(values);
        for (int row = 0; row < shown.model.getRowCount(); row++) {
            if (key.equals(shown.model.getValueAt(row, 0))) {
                for (int column = 0; column < cells.length; column++)
                    shown.model.setValueAt(cells[column], row, column);
            }
        }
    }

    private JButton getButton(String key, ActionListener action) {
        JButton button = ComponentFactory.getButton(Resources.getText(key));
        button.addActionListener(action);
        return button;
    }

    private void load() {
        model.setRowCount(0);
        for (DCObject dco : DCObject.find(module, -1, null))
            model.addRow(getRow(dco.getValues()));
    }

    private Object[] getRow(Object[] values) {
        Object[] row = new Object[fields.size()];
        for (int i = 0; i < row.length; i++)
            row[i] = values[fields.get(i)];
        return row;
    }

    /** A form on a new record; the table reloads when it closes, so a saved record shows. */
    private void newRecord() {
        open(module.getDataCrowObject(), false, -1).addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                load();
            }
        });
    }

    /** Opens the selected record, if any. */
    private void open(boolean readOnly) {
        int row = table.getSelectedRow();
        if (row >= 0)
            open(DCObject.find(module, 0, (String) model.getValueAt(row, 0))[0], readOnly, row);
    }

    private RecordForm open(DCObject dco, boolean readOnly, int row) {
        return new RecordForm(readOnly, row >= 0, dco, module.getIndex() == 2, module.getIndex() == 1,
                TablePanel.class, row);
    }
}
