/*
 * Keeps up to maxSize bytes of values on disk, one file per key, and evicts the least recently
 * used entries when a committed edit pushes the total over. open replays the journal through
 * readJournal and then processJournal to rebuild lruEntries and size, and afterwards appends to
 * it. edit writes DIRTY and hands out a DiskCacheEditor; completeEdit turns that edit into a CLEAN
 * or REMOVE line and trims; get logs READ. Every public call needs the store open (journalWriter
 * set) and locks the DiskCache instance, and completeEdit takes the same lock. Once redundant
 * lines reach 2000, and are no fewer than the entries, the journal is rewritten.
 */
package com.syledor.tapatalkpro.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A size-bounded store of files on disk, one value per key, least recently used entries dropped
 * first. Edits go to a ".tmp" file that a commit renames over the value file; a journal file
 * records each edit (DIRTY), commit (CLEAN key length), removal (REMOVE) and read (READ) so the
 * store reopens in the same state and a half-written value never shows.
 */
public final class DiskCache implements Closeable {

    static final String JOURNAL = "journal";
    static final String JOURNAL_TMP = "journal.tmp";
    /**
     * The first three journal lines must be MAGIC, VERSION and valueCount; readJournal rejects any
     * other header, and then open discards the store.
     */
    static final String MAGIC = "diskcache";
    static final String VERSION = "1";
    /**
     * Keys are 1 to 64 lowercase letters, digits, underscores or hyphens; with no spaces in them,
     * each journal line splits cleanly into op, key and lengths.
     */
    private static final Pattern KEY = Pattern.compile("[a-z0-9_-]{1,64}");

    final File directory;
    /**
     * Each entry holds exactly one file, and the journal header carries this count, so a valid
     * CLEAN line has exactly three parts.
     */
    final int valueCount = 1;
    private final long maxSize;
    private final File journalFile;
    /**
     * Sum of the committed lengths of all entries; trimToSize compares it with maxSize.
     */
    private long size;
    private Writer journalWriter;
    /**
     * Journal lines beyond one per live entry (reads, removals, superseded edits), counted toward
     * a rebuild.
     */
    private int redundantOpCount;
    /**
     * Stamped into an entry on each successful commit and passed to each Snapshot.
     */
    private long nextSequenceNumber;
    /**
     * Access order (third argument true): each get or put moves the key to the end, so iteration
     * starts at the least recently used entry.
     */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, JOURNAL);
    }

    /**
     * Opens the store in directory, creating it when there is none. A journal that can't be read
     * discards the stored values and starts afresh.
     */
    public static DiskCache open(File directory, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        DiskCache cache = new DiskCache(directory, maxSize);
        // An existing journal is replayed; any IOException from a bad header or line deletes the
        // directory's files and falls through to a fresh store.
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                // Opened for appending so the replayed lines stay and new ones follow them.
                cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cache.journalFile, true), "US-ASCII"));
                return cache;
            } catch (IOException e) {
                cache.delete();
                cache = new DiskCache(directory, maxSize);
            }
        }
        // A new or discarded store gets its directory and a journal holding only the header.
        directory.mkdirs();
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), "US-ASCII"));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String count = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION.equals(version) || !String.valueOf(valueCount).equals(count)) {
                throw new IOException("unexpected journal header: " + magic + ", " + version + ", " + count);
            }
            int lines = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lines++;
            }
            // Each live entry accounts for one line and the rest are redundant: 10 lines that
            // leave 4 entries give redundantOpCount 6.
            redundantOpCount = lines - lruEntries.size();
        } finally {
            closeQuietly(reader);
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String op = parts[0];
        String key = parts[1];
        if ("REMOVE".equals(op) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        // Looking the key up or inserting it here moves it to the most recent end, so replaying
        // every line, READ included, restores the LRU order.
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        }
        // CLEAN marks the value readable and ends any edit that an earlier DIRTY line started.
        if ("CLEAN".equals(op) && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            String[] lengths = new String[parts.length - 2];
            System.arraycopy(parts, 2, lengths, 0, lengths.length);
            entry.setLengths(lengths);
        } else if ("DIRTY".equals(op) && parts.length == 2) {
            // A DIRTY line with no later CLEAN or REMOVE leaves this editor in place, and
            // processJournal treats that as an unfinished edit.
            entry.currentEditor = new DiskCacheEditor(this, entry);
        } else if (!("READ".equals(op) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Sums the committed sizes and drops entries whose edit never finished (their files are
     * deleted).
     */
    private void processJournal() {
        // A journal.tmp left by an interrupted rebuildJournal is never the live journal, so it is
        // dropped.
        new File(directory, JOURNAL_TMP).delete();
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                // The files of an unfinished edit may hold partial data, so both files are deleted
                // and the entry is forgotten without adding its length to size.
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    entry.getCleanFile(t).delete();
                    entry.getDirtyFile(t).delete();
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a journal with one line per entry, replacing the current one.
     */
    private synchronized void rebuildJournal() throws IOException {
        // The appender is closed first so it can't write into the journal being replaced.
        if (journalWriter != null) {
            journalWriter.close();
        }
        File tmp = new File(directory, JOURNAL_TMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "US-ASCII"));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + valueCount + "\n");
            for (Entry entry : lruEntries.values()) {
                // An entry still being edited is written as DIRTY, so a crash before that edit
                // ends still drops it on reopen.
                if (entry.currentEditor != null) {
                    writer.write("DIRTY " + entry.key + "\n");
                } else {
                    writer.write("CLEAN " + entry.key + entry.getLengthsString() + "\n");
                }
            }
        } finally {
            writer.close();
        }
        // The new journal replaces the old one only once fully written; if the rename fails, the
        // old file is deleted and the rename retried, and a second failure throws.
        if (!tmp.renameTo(journalFile)) {
            journalFile.delete();
            if (!tmp.renameTo(journalFile)) {
                throw new IOException("can't rename " + tmp);
            }
        }
        // The rewritten journal has exactly one line per entry, so nothing is redundant.
        redundantOpCount = 0;
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), "US-ASCII"));
    }

    /**
     * The committed value of key, or null when there is none. The caller closes the snapshot.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // A key being edited for the first time is present but not readable, so it reads as a
        // miss.
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (IOException e) {
            // The file was deleted behind our back: a miss.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        // The READ line goes into the buffer without a flush; losing it only changes the LRU order
        // replayed on reopen.
        redundantOpCount++;
        journalWriter.append("READ ").append(key).append('\n');
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return new Snapshot(this, key, entry.sequenceNumber, ins);
    }

    /**
     * An editor for key, or null when another edit of it is in progress.
     */
    public synchronized DiskCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // Only one editor per key at a time.
            return null;
        }
        DiskCacheEditor editor = new DiskCacheEditor(this, entry);
        entry.currentEditor = editor;
        journalWriter.write("DIRTY " + key + "\n");
        // The DIRTY line is flushed before the editor is returned, so if the process dies
        // mid-edit, the next open finds it and processJournal deletes the partial files.
        journalWriter.flush();
        return editor;
    }

    /**
     * Ends an edit: on success the written file becomes the value, otherwise it is thrown away
     * (and a key that never had a value is forgotten).
     */
    static void completeEdit(DiskCache cache, DiskCacheEditor editor, boolean success) throws IOException {
        synchronized (cache) {
            Entry entry = editor.entry;
            // Completing the same editor twice throws, since the first call cleared currentEditor.
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            if (success && !entry.getDirtyFile(0).exists()) {
                // Nothing was written: the edit counts as failed.
                success = false;
            }
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.getDirtyFile(i);
                if (success) {
                    File clean = entry.getCleanFile(i);
                    // The old value file is deleted first so the rename can take its place.
                    clean.delete();
                    // If the rename fails, the old value is already gone: size drops by its
                    // length, the entry becomes unreadable, and below it gets a REMOVE line.
                    if (!dirty.renameTo(clean)) {
                        success = false;
                        dirty.delete();
                        cache.size -= entry.lengths[i];
                        entry.lengths[i] = 0;
                        entry.readable = false;
                        continue;
                    }
                    // size moves by the difference: a 300-byte value replaced by 1200 bytes raises
                    // it by 900.
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    cache.size = cache.size - oldLength + newLength;
                } else {
                    dirty.delete();
                }
            }
            cache.redundantOpCount++;
            entry.currentEditor = null;
            // A failed or aborted edit of a key that already had a value keeps the old value and
            // writes its CLEAN line again; only a successful commit takes a new sequence number.
            if (entry.readable || success) {
                entry.readable = true;
                cache.journalWriter.write("CLEAN " + entry.key + entry.getLengthsString() + "\n");
                if (success) {
                    entry.sequenceNumber = cache.nextSequenceNumber++;
                }
            } else {
                cache.lruEntries.remove(entry.key);
                cache.journalWriter.write("REMOVE " + entry.key + "\n");
            }
            cache.journalWriter.flush();
            // Trimming evicts from the least recently used end, so a just-committed value larger
            // than maxSize on its own is eventually removed too.
            cache.trimToSize();
            if (cache.journalRebuildRequired()) {
                cache.rebuildJournal();
            }
        }
    }

    /**
     * Drops the value of key. Returns false when there was none or it is being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // A key under edit is not removed, and trimToSize skips such keys.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                // A value file that can't be deleted throws before size or the journal changes.
                throw new IOException("failed to delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append("REMOVE ").append(key).append('\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return true;
    }

    public synchronized long size() {
        return size;
    }

    private boolean journalRebuildRequired() {
        // For example, 2000 redundant lines with 1500 entries trigger a rebuild, but 2500 with
        // 3000 entries do not.
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    private void trimToSize() throws IOException {
        // If every remaining entry is being edited, the loop stops and leaves size above maxSize.
        while (size > maxSize) {
            String eldest = null;
            for (Map.Entry<String, Entry> e : lruEntries.entrySet()) {
                if (e.getValue().currentEditor == null) {
                    eldest = e.getKey();
                    break;
                }
            }
            if (eldest == null) {
                return;
            }
            remove(eldest);
        }
    }

    private void checkNotClosed() {
        // journalWriter is null only before open finishes and after close, so its null check
        // serves as the open check.
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private void validateKey(String key) {
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,64}: \"" + key + "\"");
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        // The editors are aborted while iterating over a copy, so the loop does not depend on
        // lruEntries staying unchanged while they run.
        for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        // Trimming must come before the writer is closed, because remove, which trimToSize calls,
        // fails once journalWriter is null.
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    /**
     * Closes the store and deletes everything in its directory.
     */
    public void delete() throws IOException {
        // Only the directory's direct files are deleted; File.delete leaves a non-empty
        // subdirectory in place.
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Checked exceptions from close are dropped, while runtime exceptions still propagate.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
