package net.sf.dc.console;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;

import net.sf.dc.console.components.DCFrame;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.util.Resources;

/** Drives the program's windows from the test thread, as a user would; closes them after each test. */
abstract class GuiTest {

    @AfterEach
    void closeWindows() {
        run(() -> {
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    static void run(Runnable task) {
        try {
            if (SwingUtilities.isEventDispatchThread())
                task.run();
            else
                SwingUtilities.invokeAndWait(task);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Supplier<T> task) {
        Object[] result = new Object[1];
        run(() -> result[0] = task.get());
        return (T) result[0];
    }

    /** Starts the program on the module and gives the table it shows. */
    static JTable start(int module) {
        run(() -> TablePanel.main(new String[]{"" + module}));
        return find(window(DCFrame.class, DCModule.get(module).getObjectName()), JTable.class, table -> true);
    }

    /** Waits for a showing window of the type whose title starts with the text. */
    static <T extends Window> T window(Class<T> type, String title) {
        for (int i = 0; i < 100; i++) {
            T found = get(() -> {
                for (Window window : Window.getWindows()) {
                    if (!type.isInstance(window) || !window.isShowing())
                        continue;
                    String text = window instanceof Frame ? ((Frame) window).getTitle() : ((Dialog) window).getTitle();
                    if (text.startsWith(title))
                        return type.cast(window);
                }
                return null;
            });
            if (found != null)
                return found;
            sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
        return get(() -> {
            for (Component component : in.getComponents()) {
                if (type.isInstance(component) && test.test(type.cast(component)))
                    return type.cast(component);
                T found = component instanceof Container ? find((Container) component, type, test) : null;
                if (found != null)
                    return found;
            }
            return null;
        });
    }

    /** Clicks the button whose text starts with the text; a modal window it opens stays open. */
    static void click(Container in, String text) {
        JButton button = find(in, JButton.class, b -> b.getText().startsWith(text));
        SwingUtilities.invokeLater(button::doClick);
        run(() -> { });
    }

    /** The input of the field with the label. */
    static JComponent field(Container in, String label) {
        return find(in, JComponent.class, component -> label.equals(component.getName()));
    }

    static void type(Container in, String label, String text) {
        run(() -> ((JTextComponent) field(in, label)).setText(text));
    }

    static String text(Container in, String label) {
        return get(() -> ((JTextComponent) field(in, label)).getText());
    }

    /** Answers the option box of the title key with the button, and gives its message. */
    static String answer(String titleKey, String button) {
        JDialog box = window(JDialog.class, UIManager.getString(titleKey));
        String message = get(() -> find(box, JOptionPane.class, pane -> true).getMessage().toString());
        click(box, button);
        return message;
    }

    /** Opens the record of the key from the table with the button, Edit or View. */
    static RecordForm open(JTable table, String key, String button) {
        run(() -> table.setRowSelectionInterval(row(table, key), row(table, key)));
        click(SwingUtilities.getWindowAncestor(table), button);
        return window(RecordForm.class, Resources.getText("LBL.lblRecord", key));
    }

    static int row(JTable table, String key) {
        return get(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (key.equals(table.getValueAt(row, 0)))
                    return row;
            }
            return -1;
        });
    }

    /** Stores a record of the module with the values from field 1 on, and gives its key. */
    static String save(int module, String... values) throws Exception {
        DCObject dco = DCModule.get(module).getDataCrowObject();
        for (int i = 0; i < values.length; i++)
            dco.setValue(i + 1, values[i]);
        dco.saveNew();
        return dco.getValue(0).toString();
    }

    /** The stored value of the record's field, null when there is no such record. */
    static Object stored(int module, String key, int field) {
        DCObject[] found = DCObject.find(DCModule.get(module), 0, key);
        return found.length == 0 ? null : found[0].getValue(field);
    }

    /** SQL on the program's database, beside the program. */
    static void sql(String sql, Object... args) throws Exception {
        DCObject.find(DCModule.get(0), -1, null);
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:dcdb/dc", "SA", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                statement.setObject(i + 1, args[i]);
            statement.executeUpdate();
        }
    }

    /** Waits until the condition holds. */
    static void until(Supplier<Boolean> condition) {
        for (int i = 0; i < 100 && !get(condition); i++)
            sleep(100);
        assertTrue(get(condition));
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
