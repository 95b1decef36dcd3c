/*
 * Tests the poster of the module 2 record form and the viewer that a click on it opens: importing
 * a file, refusing one over 100 KB and deleting the picture. Each test stores its record with
 * save, opens it with start and open, and compares pictures as the Base64 of the file's bytes.
 * Both BMP files are written to the working folder once, when the class loads.
 */
package net.sf.dc.console;

import static javax.swing.SwingUtilities.getWindowAncestor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import net.sf.dc.console.components.PictureField;

class PictureTest extends GuiTest {

    /**
     * At three bytes a pixel, small has 40 * 30 * 3 = 3,600 bytes of pixels and large has 200 *
     * 200 * 3 = 120,000, which puts them on either side of the 100 KB limit.
     */
    private static final File small = picture("small.bmp", 40, 30);
    private static final File large = picture("large.bmp", 200, 200);

    /** A BMP file of the size: 40 x 30 is under 100 KB, 200 x 200 over it. */
    private static File picture(String name, int width, int height) {
        try {
            File file = new File(name);
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "bmp", file);
            return file;
        } catch (Exception e) {
            // An AssertionError is an Error, so it leaves the static initializer unwrapped and the
            // class fails to load; no test runs without its files.
            throw new AssertionError(e);
        }
    }

    private static String base64(File file) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    /** Clicks the form's poster and gives the viewer it opens. */
    private static PictureView view(RecordForm form) {
        JComponent poster = field(form, "Poster");
        // Posted with invokeLater so the test thread never waits on what the click opens; window
        // then polls for the viewer, up to 100 tries of 100 ms.
        SwingUtilities.invokeLater(() -> poster.dispatchEvent(
                new MouseEvent(poster, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        return window(PictureView.class, "Picture viewer");
    }

    /** Chooses the file in the viewer's file chooser. */
    private static void importFile(PictureView view, File file) {
        click(view, "...");
        JDialog dialog = window(JDialog.class, UIManager.getString("FileChooser.openDialogTitleText"));
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        // Not waited for, since approving a file may open a message box, as the large file does;
        // the empty run below returns once the queue has worked through to this task.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        run(() -> { });
    }

    private static Object poster(RecordForm form) {
        return get(() -> ((PictureField) field(form, "Poster")).getValue());
    }

    @Test
    void posterClickOpensTheViewer() {
        click(getWindowAncestor(start(2)), "New");
        RecordForm form = window(RecordForm.class, "New record");
        assertTrue(get(field(form, "Poster")::isShowing));
        assertTrue(get(view(form)::isShowing));
    }

    @Test
    void importedPictureIsStoredAsBase64() throws Exception {
        String key = save(2, "Heat");
        RecordForm form = open(start(2), key, "Edit");
        PictureView view = view(form);
        importFile(view, small);
        click(view, "Save");
        until(() -> !view.isShowing());
        assertEquals(base64(small), poster(form));
        click(form, "Save");
        until(() -> !form.isShowing());
        assertEquals(base64(small), stored(2, key, 7));
        assertEquals(base64(small), poster(open(start(2), key, "Edit")));
    }

    @Test
    void fileOver100KBIsRefused() throws Exception {
        // save puts values[i] into field i + 1, so the seventh value, the small picture, lands in
        // field 7, the poster.
        String key = save(2, "Ran", "", "", "", "", "", base64(small));
        PictureView view = view(open(start(2), key, "Edit"));
        importFile(view, large);
        assertEquals("The picture file is larger than 100 KB.", answer("OptionPane.messageDialogTitle", "OK"));
        assertEquals(base64(small), get(view::getPictureBase64));
    }

    @Test
    void deleteThenSaveEmptiesThePictureCloseAndCloseBoxKeepIt() throws Exception {
        Throwable[] failure = new Throwable[1];
        // Catches exceptions thrown on the event thread while the close box is handled, which
        // would otherwise be printed without failing the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        String key = save(2, "Brazil", "", "", "", "", "", base64(small));
        RecordForm form = open(start(2), key, "Edit");
        PictureView view = view(form);
        click(view, "Delete picture");
        click(view, "Close");
        assertEquals(base64(small), poster(form));
        PictureView closedByBox = view(form);
        click(closedByBox, "Delete picture");
        // Dispatched as the close box would dispatch it; the empty run after it lets any events
        // this queues be handled before failure is checked.
        run(() -> closedByBox.dispatchEvent(new WindowEvent(closedByBox, WindowEvent.WINDOW_CLOSING)));
        run(() -> { });
        assertNull(failure[0]);
        assertEquals(base64(small), poster(form));
        PictureView saved = view(form);
        click(saved, "Delete picture");
        click(saved, "Save");
        until(() -> poster(form) == null);
        click(form, "Save");
        until(() -> !form.isShowing());
        // After Delete picture and Save, the poster comes back from the database as an empty
        // string, not null.
        assertEquals("", stored(2, key, 7));
    }
}
