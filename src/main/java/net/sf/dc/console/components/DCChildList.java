package net.sf.dc.console.components;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCObject;

/** A read-only table of a record's children: a column for each of the child module's fields that are not hidden. */
public class DCChildList extends JScrollPane {

    private DCObject[] children;

    /** module, the child module, may be null; children null for none. */
    public DCChildList(DCModule module, DCObject[] children) {
        this.children = children == null ? new DCObject[0] : children;
        DefaultTableModel model = new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (int i = 0; module != null && i < module.getLabels().length; i++) {
            if (!module.isHidden(i))
                model.addColumn(module.getLabels()[i]);
        }
        for (DCObject child : this.children) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < child.getLabels().length; i++) {
                if (!child.isHidden(i))
                    row.add(child.getValue(i));
            }
            model.addRow(row.toArray());
        }
        setViewportView(new JTable(model));
        setPreferredSize(new Dimension(400, 120));
    }

    public DCObject[] getChildren() {
        return children;
    }

    /** Lets go of the children and the table. */
    public void flush() {
        children = new DCObject[0];
        setViewportView(null);
    }
}
