/*
 * Exercises document upload end to end against a local MySQL database. Each test writes a
 * temporary file named after a random per-test name, then either answers the program's file dialog
 * through a Swing timer or calls uploadDocument.upload directly. It then reads back the data_table
 * row under that name and checks its type, raw bytes and contents column. After each test, the
 * rows under that name are deleted and the connection is closed.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs against the database that start-db.sh starts; the file dialog needs a display.
public class uploadDocumentTest {
    /**
     * Expected doc_contents for the PDF and JPG uploads in place of their text.
     */
    private static final String NOTE = "document is an image file";

    @TempDir
    Path dir;

    /**
     * Used both as the file's base name and as doc_name, so each test only sees and deletes its
     * own rows.
     */
    private final String name = "test-" + UUID.randomUUID();
    private Connection connection;

    @BeforeEach
    void connect() throws Exception {
        connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/wpdb", "root", "");
    }

    @AfterEach
    void removeRows() throws Exception {
        query("DELETE FROM data_table WHERE doc_name = ?", name);
        connection.close();
    }

    /**
     * Binds each value as a string to the placeholders in order, starting at index 1, and returns
     * null for DELETE because execute() reports no result set.
     */
    private ResultSet query(String sql, String... values) throws Exception {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setString(i + 1, values[i]);
        }
        return statement.execute() ? statement.getResultSet() : null;
    }

    private int count(String sql, String... values) throws Exception {
        // The caller supplies the clause that follows the table name, such as "WHERE doc_name =
        // ?".
        ResultSet result = query("SELECT COUNT(*) FROM data_table " + sql, values);
        result.next();
        return result.getInt(1);
    }

    /** The one row stored under this test's name, at its doc_type. */
    private ResultSet row() throws Exception {
        // Checking for exactly one row first makes a missing or duplicate insert fail here instead
        // of reading an arbitrary row.
        assertEquals(1, count("WHERE doc_name = ?", name));
        ResultSet result = query("SELECT doc_type, doc_data, doc_contents FROM data_table WHERE doc_name = ?", name);
        result.next();
        return result;
    }

    /** Starts the program, selects the file in its dialog, then presses Open or Cancel. */
    private static void runChoosing(File file, boolean open) {
        // Polls every 50 ms on the event thread until a showing dialog holds a JFileChooser as its
        // first component, and stops first so the same dialog is not answered on a later tick.
        Timer answer = new Timer(50, event -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog dialog
                        && dialog.getContentPane().getComponent(0) instanceof JFileChooser chooser) {
                    ((Timer) event.getSource()).stop();
                    chooser.setSelectedFile(file);
                    if (open) {
                        chooser.approveSelection();
                    } else {
                        // Cancelling after a file is already selected checks that the selection
                        // alone does not trigger an upload.
                        chooser.cancelSelection();
                    }
                }
            }
        });
        // Started before Main.main because the dialog is opened inside that call, and the timer's
        // ticks keep running while it is up.
        answer.start();
        Main.main(new String[0]);
    }

    private Path write(String extension, byte[] data) throws Exception {
        // The program is expected to take doc_name from the base name and doc_type from the
        // extension.
        return Files.write(dir.resolve(name + extension), data);
    }

    @Test
    void textFileChosenInDialogIsStoredWithItsLineBreaks() throws Exception {
        byte[] text = "hello\nworld\n".getBytes();
        runChoosing(write(".txt", text).toFile(), true);
        ResultSet row = row();
        assertEquals(".txt", row.getString(1));
        assertArrayEquals(text, row.getBytes(2));
        assertEquals("hello\nworld\n", row.getString(3));
    }

    @Test
    void pdfChosenInDialogIsStoredWithItsBytesAndTheNote() throws Exception {
        // The bytes 0, 0xff and 0x80 are not valid UTF-8 text, so the byte comparison shows the
        // binary data is stored unchanged.
        byte[] data = {'%', 'P', 'D', 'F', 0, (byte) 0xff, (byte) 0x80, '\n'};
        runChoosing(write(".pdf", data).toFile(), true);
        ResultSet row = row();
        assertArrayEquals(data, row.getBytes(2));
        assertEquals(NOTE, row.getString(3));
    }

    @Test
    void cancellingTheDialogStoresNothingEvenWithAFileSelected() throws Exception {
        runChoosing(write(".txt", "text\n".getBytes()).toFile(), false);
        assertEquals(0, count("WHERE doc_name = ?", name));
    }

    @Test
    void nameAndTypeComeFromTheFilesOwnName() {
        assertEquals("notes", uploadDocument.getName("/home/me/notes.txt"));
        assertEquals(".txt", uploadDocument.getFileType("/home/me/notes.txt"));
        assertEquals("a", uploadDocument.getName("C:\\docs\\a.txt"));
        assertEquals(".txt", uploadDocument.getFileType("C:\\docs\\a.txt"));
        // The dot in the directory my.docs is ignored, so a file name without a dot gets an empty
        // type.
        assertEquals("README", uploadDocument.getName("/home/me/my.docs/README"));
        assertEquals("", uploadDocument.getFileType("/home/me/my.docs/README"));
        assertEquals("README", uploadDocument.getName("README"));
        assertEquals("", uploadDocument.getFileType("README"));
    }

    @Test
    void upperCaseImageTypeGetsTheNoteAndKeepsItsCase() throws Exception {
        // Bypasses the dialog, and the upper-case extension is still treated as an image.
        uploadDocument.upload(write(".JPG", new byte[] {(byte) 0xff, (byte) 0xd8}).toString());
        ResultSet row = row();
        assertEquals(".JPG", row.getString(1));
        assertEquals(NOTE, row.getString(3));
    }

    @Test
    void missingFileOrRefusedAccountIsReportedAndNotStored() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // This file is never written, so reading it fails.
            uploadDocument.upload(dir.resolve(name + ".txt").toString());
            // Sets an account the database is expected to refuse, so the second upload fails when
            // it connects.
            System.setProperty("wpdb.user", "no-such-user");
            uploadDocument.upload(write(".txt", "text\n".getBytes()).toString());
        } finally {
            // Restored in finally so later tests print to the console and use the default account.
            System.setOut(out);
            System.clearProperty("wpdb.user");
        }
        assertTrue(printed.toString().contains("Trouble reading from the file"));
        assertTrue(printed.toString().contains("Unable to connect to the database"));
        assertEquals(0, count("WHERE doc_name = ?", name));
    }
}
