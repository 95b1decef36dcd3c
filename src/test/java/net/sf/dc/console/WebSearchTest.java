/*
 * Tests the update buttons of the movie and software forms, and HttpConnection, against
 * SearchStub, which is started once as its own java process for the whole class. The port read
 * from the stub's first output line gives the address that the settings point both searches at,
 * and the tests that call HttpConnection directly use it too.
 */
package net.sf.dc.console;

import static javax.swing.SwingUtilities.getWindowAncestor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.dc.console.components.PictureField;
import net.sf.dc.console.movie.ImdbMovieSearchForm;
import net.sf.dc.console.software.AmazonSoftwareSearchForm;
import net.sf.dc.http.HttpConnection;
import net.sf.ixbevan.jflexsett.settings.Settings;

/** The update buttons and HttpConnection, against the stand-in of stubs/ started on this machine. */
class WebSearchTest extends GuiTest {

    private static Process stub;
    private static String address;

    @BeforeAll
    static void startStub() throws Exception {
        // Port 0 makes the stub take any free port; the basedir system property sets the working
        // folder, where the stub reads stubs/catalogue.txt.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SearchStub.java", "0")
                .directory(new File(System.getProperty("basedir"))).redirectErrorStream(true).start();
        // readLine blocks until the stub prints its first line, so no test starts before the
        // server is up.
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        address = "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1);
        Settings.setValue("IMDB_Address", address + "/imdb?title=");
        Settings.setValue("Amazon_Address", address + "/amazon");
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    /** A new record of the module with the title and year, after a click on its update button. */
    private static RecordForm update(int module, String title, String year) {
        click(getWindowAncestor(start(module)), "New");
        RecordForm form = window(RecordForm.class, "New record");
        type(form, "Title", title);
        type(form, "Year", year);
        // Module 2 takes the IMDB button, any other module the Amazon one.
        click(form, module == 2 ? "IMDB" : "Amazon");
        return form;
    }

    private static boolean empty(RecordForm form, String label) {
        return get(((PictureField) field(form, label))::isEmpty);
    }

    @Test
    void imdbUpdateFillsTheEmptyFieldsAndThePoster() {
        RecordForm form = update(2, "matrix", "2000");
        ImdbMovieSearchForm search = window(ImdbMovieSearchForm.class, "IMDB update");
        // The stub answers one line per match, so 2 entries mean two matches for matrix.
        assertEquals(2, (int) get(() -> find(search, JList.class, list -> true).getModel().getSize()));
        click(search, "Select");
        // The typed title and year stay as they were; the empty fields and the poster are filled
        // from the chosen match.
        assertEquals("matrix", text(form, "Title"));
        assertEquals("2000", text(form, "Year"));
        assertEquals("Lana Wachowski, Lilly Wachowski", text(form, "Director"));
        assertFalse(empty(form, "Poster"));
    }

    @Test
    void imdbAnswerIsReadAsUtf8WhateverThePlatformCharset() {
        // The stub decodes the query and encodes its answer as UTF-8, so the é in café comes out
        // right only if the answer is read as UTF-8.
        RecordForm form = update(2, "amélie", "");
        click(window(ImdbMovieSearchForm.class, "IMDB update"), "Select");
        assertEquals("A waitress at a Montmartre café quietly changes the lives of those around her.", text(form, "Plot"));
    }

    @Test
    void amazonUpdateFillsTheEmptyFieldsAndTheCover() {
        RecordForm form = update(1, "gimp", "");
        click(window(AmazonSoftwareSearchForm.class, "Amazon update"), "Select");
        assertEquals("gimp", text(form, "Title"));
        assertEquals("The GIMP Team", text(form, "Publisher"));
        assertEquals("1998", text(form, "Year"));
        assertFalse(empty(form, "Cover"));
    }

    @Test
    void titleThatMatchesNothingLeavesTheFormAsItWas() {
        RecordForm form = update(2, "zzz", "");
        assertEquals("Nothing was found for zzz.", answer("OptionPane.messageDialogTitle", "OK"));
        assertEquals("", text(form, "Director"));
        assertTrue(empty(form, "Poster"));
    }

    @Test
    void imageAsBase64KeepsOnlyAnswersOf1200CharactersOrMore() throws Exception {
        String cover = new HttpConnection(new URL(address + "/cover")).getImageAsBase64();
        // The cover is a 60 x 80 BMP from the stub, so a width of 60 shows that the bytes survived
        // the Base64 round trip.
        assertEquals(60, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(cover))).getWidth());
        // A search answer is text, not a picture, and is expected back as an empty string.
        assertEquals("", new HttpConnection(new URL(address + "/imdb?title=Casablanca")).getImageAsBase64());
    }

    @Test
    void connectionTakesTheProxyFromTheSettings() throws Exception {
        URL url = new URL(address + "/cover");
        try {
            Settings.setValue("Proxy_Server_name", "proxy.invalid");
            Settings.setValue("Proxy_Server_port", "3128");
            new HttpConnection(url);
            assertEquals("proxy.invalid:3128", System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort"));
        } finally {
            // Resets to an empty name and port 0 and builds another connection, so later tests and
            // runs, which share the saved settings and the system properties, connect directly
            // again.
            Settings.setValue("Proxy_Server_name", "");
            Settings.setValue("Proxy_Server_port", "0");
            new HttpConnection(url);
        }
        assertEquals("", System.getProperty("http.proxyHost"));
    }
}
