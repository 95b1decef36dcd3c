/*
 * Tests the record table and form with the modules as the tests use them: 0 software categories, 1
 * software, 2 movies, 3 albums and 4 their tracks. Each test makes its data with save or plain
 * SQL, opens the window with start, drives it as a user would, and checks the screen and the
 * database through stored.
 */
package net.sf.dc.console;

import static javax.swing.SwingUtilities.getWindowAncestor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import net.sf.dc.console.components.DCChildList;
import net.sf.dc.console.components.PictureField;
import net.sf.dc.core.modules.DCModule;
import net.sf.dc.core.objects.DCObject;
import net.sf.ixbevan.jflexsett.settings.Settings;

class RecordFormTest extends GuiTest {

    @Test
    void startShowsTheStoredRecords() throws Exception {
        // The category table is emptied so the zero count doesn't depend on earlier runs;
        // closeWindows then makes sure the second start's table is not the first one's.
        sql("DELETE FROM SOFTWARE_CATEGORY");
        assertEquals(0, (int) get(start(0)::getRowCount));
        closeWindows();
        String key = save(0, "Games");
        JTable table = start(0);
        assertEquals(1, (int) get(table::getRowCount));
        assertEquals("Games", get(() -> table.getValueAt(row(table, key), 1)));
    }

    @Test
    void newRecordIsStoredWithANewKeyAndShown() {
        // System.nanoTime keeps the title unique, so the lookup by field 1 below finds only this
        // record.
        String title = "Editor " + System.nanoTime();
        JTable table = start(1);
        click(getWindowAncestor(table), "New");
        RecordForm form = window(RecordForm.class, "New record");
        type(form, "Title", title);
        click(form, "Save");
        until(() -> !form.isShowing());
        DCObject saved = DCObject.find(DCModule.get(1), 1, title)[0];
        String key = saved.getValue(0).toString();
        LocalDate today = LocalDate.now();
        // The new key starts with today's month and day, two digits each: on 7 March it starts
        // with 0307.
        assertTrue(key.startsWith(String.format("%02d%02d", today.getMonthValue(), today.getDayOfMonth())), key);
        until(() -> row(table, key) >= 0);
    }

    @Test
    void saveWithoutTheRequiredTitleIsRefused() {
        // The module's records are counted before and after with the same find call, to show that
        // the refused save wrote nothing.
        int stored = DCObject.find(DCModule.get(2), -1, null).length;
        click(getWindowAncestor(start(2)), "New");
        RecordForm form = window(RecordForm.class, "New record");
        type(form, "Year", "1999");
        click(form, "Save");
        assertEquals("Title is required.", answer("OptionPane.messageDialogTitle", "OK"));
        assertTrue(get(form::isShowing));
        assertEquals(stored, DCObject.find(DCModule.get(2), -1, null).length);
    }

    @Test
    void editWritesOnlyTheChangedValue() throws Exception {
        // Field 3 holds the platform and field 4 the year, as the SQL and the checks below show.
        String key = save(1, "Office", "Old Publisher", "Linux", "2010");
        JTable table = start(1);
        RecordForm form = open(table, key, "Edit");
        // The platform is changed behind the open form; a Save with nothing typed must neither
        // close the form nor write the old Linux back.
        sql("UPDATE SOFTWARE SET \"PLATFORM\" = 'Windows' WHERE ID = ?", key);
        click(form, "Save");
        assertTrue(get(form::isShowing));
        assertEquals("Windows", stored(1, key, 3));
        type(form, "Year", "2011");
        click(form, "Save");
        until(() -> !form.isShowing());
        // Only the changed year is written; the platform changed in SQL survives, and the table
        // row shows the new year in column 4.
        assertEquals("2011", stored(1, key, 4));
        assertEquals("Windows", stored(1, key, 3));
        assertEquals("2011", get(() -> table.getValueAt(row(table, key), 4)));
    }

    @Test
    void deleteAsksThenRemovesTheRecordItsChildrenAndItsRow() throws Exception {
        String key = save(3, "Blue Train");
        // The track's fourth value is the album's key, which ties it to the album as a child
        // record.
        String track = save(4, "Locomotion", "5", "7:14", key);
        JTable table = start(3);
        RecordForm form = open(table, key, "Edit");
        click(form, "Delete");
        answer("OptionPane.titleText", "No");
        assertEquals("Blue Train", stored(3, key, 1));
        assertTrue(get(form::isShowing));
        click(form, "Delete");
        answer("OptionPane.titleText", "Yes");
        until(() -> !form.isShowing());
        assertNull(stored(3, key, 1));
        assertNull(stored(4, track, 1));
        assertEquals(-1, row(table, key));
    }

    @Test
    void viewDisablesEveryInputAndHasNoSaveOrDelete() throws Exception {
        String key = save(2, "Casablanca", "1942");
        RecordForm form = open(start(2), key, "View");
        assertNull(find(form, JButton.class, b -> b.getText().startsWith("Save") || b.getText().startsWith("Delete")));
        assertNull(find(form, JComponent.class,
                c -> (c instanceof JTextComponent || c instanceof PictureField) && c.isEnabled()));
    }

    @Test
    void closeSavesTheSizeForTheNextFormOfTheModule() throws Exception {
        // Starts from another stored size so that 640 x 480 can only come from the Close; setValue
        // also writes settings.properties at once.
        Settings.setValue("Movie_Record_Form_Size", new Dimension(600, 600));
        String key = save(2, "Alien");
        JTable table = start(2);
        RecordForm form = open(table, key, "Edit");
        run(() -> form.setSize(640, 480));
        click(form, "Close");
        // Checked both as the text saved in the working folder and as the size of the module's
        // next form.
        assertTrue(Files.readString(Path.of("settings.properties")).contains("Movie_Record_Form_Size=640,480"));
        assertEquals(new Dimension(640, 480), get(open(table, key, "View")::getSize));
    }
    @Test
    void albumShowsItsTracksAndSavingKeepsThem() throws Exception {
        String key = save(3, "Giant Steps");
        save(4, "Naima", "1", "4:21", key);
        save(4, "Syeeda's Song Flute", "2", "7:00", key);
        RecordForm form = open(start(3), key, "Edit");
        JTable tracks = find(find(form, DCChildList.class, list -> true), JTable.class, t -> true);
        assertEquals(2, (int) get(tracks::getRowCount));
        type(form, "Artist", "John Coltrane");
        click(form, "Save");
        until(() -> !form.isShowing());
        assertEquals("John Coltrane", stored(3, key, 2));
        // The tracks still number 2 after the album's save, found by the album key in field 4.
        assertEquals(2, DCObject.find(DCModule.get(4), 4, key).length);
    }
}
