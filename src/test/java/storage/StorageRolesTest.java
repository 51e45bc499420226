/*
 * Tests two parts of the storage package on the plain JVM. LineReader reads ASCII lines from a
 * stream, and CacheTrimTask shrinks a FavoritesStore and rebuilds its journal. The tests set store
 * state directly through its fields with the entry helper and run the task's call() once. They
 * then check the size, the files, redundantOpCount and the journal text.
 */
package storage;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageRolesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as US-ASCII to a temporary file and reads it back through LineReader with
     * CacheUtil.CHARSET.
     */
    private LineReader reader(String text) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return new LineReader(new FileInputStream(f), CacheUtil.CHARSET);
    }

    @Test public void lineReaderReadsLines() throws IOException {
        // Both \n and \r\n end a line, and neither appears in the result.
        try (LineReader r = reader("one\ntwo\r\n")) {
            assertEquals("one", r.readLine());
            assertEquals("two", r.readLine());
        }
    }

    @Test public void lineReaderHandlesBufferEdgesCrlfAndEof() throws IOException {
        String longLine = "x".repeat(8191 - 6); // its '\r' is byte 8191, its '\n' starts the next read
        // 9000 characters exceed one 8192-byte read, so this line must be joined across reads.
        String spanning = "y".repeat(9000);
        LineReader r = reader("\nabc\r\n" + longLine + "\r\n" + "def\r\n" + spanning + "\r\ntail");
        // A leading \n gives an empty line.
        assertEquals("", r.readLine());
        assertEquals("abc", r.readLine());
        assertEquals(longLine, r.readLine());
        assertEquals("def", r.readLine());
        assertEquals(spanning, r.readLine());
        // tail has no line ending, so reading it throws EOFException instead of returning a
        // partial line.
        try {
            r.readLine();
            fail("partial last line");
        } catch (EOFException expected) {
        }
        // A second close is harmless. A read after close throws an IOException that is not an
        // EOFException.
        r.close();
        r.close();
        try {
            r.readLine();
            fail();
        } catch (IOException expected) {
            assertFalse(expected instanceof EOFException);
        }
        // A UTF-8 charset is rejected at construction.
        try {
            new LineReader(new FileInputStream(tmp.newFile()), StandardCharsets.UTF_8);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Puts a readable entry straight into the store. It creates the clean file for the trim to
     * delete, records the length and adds it to store.size.
     */
    private Entry entry(FavoritesStore store, String key, long length) throws IOException {
        Entry e = new Entry(store, key);
        e.lengths[0] = length;
        e.readable = true;
        assertTrue(e.cleanFiles[0].createNewFile());
        store.entries.put(key, e);
        store.size += length;
        return e;
    }

    @Test public void trimTaskRemovesLeastRecentlyUsed() throws Exception {
        // Two entries of 8 total 16, over the bound of 10. Dropping the least recently used, a,
        // leaves 8, deletes its file and journals one REMOVE, counted as one redundant operation.
        FavoritesStore store = new FavoritesStore(tmp.getRoot(), 1, 10);
        StringWriter journal = new StringWriter();
        store.journalWriter = journal;
        Entry a = entry(store, "a", 8);
        entry(store, "b", 8);
        new CacheTrimTask(store).call();
        assertEquals(8, store.size);
        assertFalse(store.entries.containsKey("a"));
        assertFalse(a.cleanFiles[0].exists());
        assertEquals("REMOVE a\n", journal.toString());
        assertEquals(1, store.redundantOpCount);
    }

    @Test public void trimTaskRebuildsJournalAndResetsCount() throws Exception {
        FavoritesStore idle = new FavoritesStore(tmp.newFolder(), 1, 1);
        entry(idle, "a", 5);
        new CacheTrimTask(idle).call(); // no journal writer: nothing is done
        assertEquals(5, idle.size);

        FavoritesStore store = new FavoritesStore(tmp.newFolder(), 1, 20);
        StringWriter old = new StringWriter();
        store.journalWriter = old;
        entry(store, "a", 8);
        entry(store, "b", 8);
        entry(store, "c", 8);
        store.entries.get("a"); // access order: b becomes least recently used
        // c has an open editor, so the rebuilt journal lists it as DIRTY, with no length.
        store.entries.get("c").editor = new Editor(store.entries.get("c"));
        // 1999 plus the REMOVE of b makes 2000, which triggers the journal rebuild and resets the
        // count to 0.
        store.redundantOpCount = 1999;
        new CacheTrimTask(store).call();
        assertEquals("REMOVE b\n", old.toString());
        assertEquals(0, store.redundantOpCount);
        assertNotSame(old, store.journalWriter);
        // The rebuilt journal keeps a as CLEAN with its length, and b is gone.
        assertEquals("CLEAN a 8\nDIRTY c\n",
                new String(Files.readAllBytes(store.journalFile.toPath()), StandardCharsets.US_ASCII));
        // The new writer appends to the rebuilt journal file.
        store.journalWriter.write("X");
        store.journalWriter.flush();
        assertTrue(new String(Files.readAllBytes(store.journalFile.toPath())).endsWith("DIRTY c\nX"));

        // A failed rebuild leaves the count as it was
        FavoritesStore failing = new FavoritesStore(tmp.newFolder(), 1, 100);
        assertTrue(new File(failing.journalFile, "blocker").mkdirs()); // journal is a non-empty dir
        failing.journalWriter = new StringWriter();
        entry(failing, "a", 1);
        // With the count already at 2000, a rebuild is tried even though size 1 is under the bound
        // of 100. It fails on the directory, and the count stays at 2000.
        failing.redundantOpCount = 2000;
        try {
            new CacheTrimTask(failing).call();
            fail();
        } catch (IOException expected) {
        }
        assertEquals(2000, failing.redundantOpCount);
    }
}
