package core.helper.cache.libcore.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A cache of files in one folder, bounded by size. Each entry has a key and valueCount values,
 * stored as the files "key.index". The journal file records each change: its header (magic,
 * version, app version, value count, blank line), then lines "DIRTY key" (an edit began),
 * "CLEAN key length..." (an edit was committed), "REMOVE key" and "READ key" (a use, for the
 * least recently used order). Opening the folder again replays the journal; a journal written with
 * another app version or value count empties the cache. When size() passes maxSize, a CleanupTask
 * removes the least recently used entries until it fits.
 */
public final class DiskLruCache {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

    private final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size = 0;
    Writer journalWriter;
    /** Entries in access order: the least recently used first. */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    /** Journal lines that a rebuilt journal would leave out. */
    private int redundantOpCount;
    private final ExecutorService executorService =
            new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it when there is none.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                cache.journalWriter = cache.newJournalWriter(true);
                return cache;
            } catch (IOException journalIsCorrupt) {
                // Falls through to start the cache over.
            }
        }
        cache.deleteCacheDirectoryFile();
        return cache;
    }

    private Writer newJournalWriter(boolean append) throws IOException {
        File file = append ? journalFile : journalFileTmp;
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), StandardCharsets.UTF_8));
        try {
            String header = reader.readLine() + "\n" + reader.readLine() + "\n" + reader.readLine() + "\n"
                    + reader.readLine() + "\n" + reader.readLine();
            if (!header.equals(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n"))
                throw new IOException("unexpected journal header: " + header);
            int lineCount = 0;
            for (String line; (line = reader.readLine()) != null; lineCount++)
                readJournalLine(line);
            redundantOpCount = lineCount - lruEntries.size();
        } finally {
            reader.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2)
            throw new IOException("unexpected journal line: " + line);
        String key = parts[1];
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        if (parts[0].equals(CLEAN) && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            for (int n = 0; n < valueCount; n++)
                entry.lengths[n] = Long.parseLong(parts[2 + n]);
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            entry.currentEditor = new Editor(entry);
        } else if (!(parts[0].equals(READ) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Counts the size of the committed entries and drops the edits that were never finished.
     */
    private void processJournal() {
        journalFileTmp.delete();
        for (Entry entry : lruEntries.values().toArray(new Entry[0])) {
            if (entry.currentEditor == null) {
                for (int n = 0; n < valueCount; n++)
                    size += entry.lengths[n];
            } else {
                for (int n = 0; n < valueCount; n++) {
                    entry.getCleanFile(n).delete();
                    entry.getDirtyFile(n).delete();
                }
                lruEntries.remove(entry.key);
            }
        }
    }

    /**
     * Writes a new journal that leaves out redundant lines, and replaces the current one.
     */
    synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null)
            journalWriter.close();
        Writer writer = newJournalWriter(false);
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null)
                    writer.write(DIRTY + ' ' + entry.key + '\n');
                else
                    writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile))
            throw new IOException("cannot replace " + journalFile);
        journalWriter = newJournalWriter(true);
    }

    /**
     * @return a snapshot of the entry, or null when there is none or it is not readable
     */
    public synchronized Snapshot get(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable)
            return null;
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int n = 0; n < valueCount; n++)
                ins[n] = new FileInputStream(entry.getCleanFile(n));
        } catch (FileNotFoundException e) {
            // A file was deleted behind the cache's back.
            for (InputStream in : ins) {
                if (in != null)
                    in.close();
            }
            return null;
        }
        redundantOpCount++;
        journalWriter.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired())
            executorService.submit(new CleanupTask(this));
        return new Snapshot(ins);
    }

    /**
     * @return an editor for the entry, or null when another edit of it is in progress
     */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        // Flushes the journal so that a crash leaves no file behind that the journal does not name.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    /**
     * @return the bytes that the committed entries hold
     */
    public synchronized long size() {
        return size;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor)
            throw new IllegalStateException("the edit is already finished");
        for (int n = 0; n < valueCount; n++) {
            File dirty = entry.getDirtyFile(n);
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile(n);
                clean.delete();
                if (!dirty.renameTo(clean))
                    throw new IOException("cannot rename " + dirty);
                long oldLength = entry.lengths[n];
                entry.lengths[n] = clean.length();
                size = size - oldLength + entry.lengths[n];
            } else {
                dirty.delete();
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        if (entry.readable || success) {
            entry.readable = true;
            journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write(REMOVE + ' ' + entry.key + '\n');
        }
        journalWriter.flush();
        if (size > maxSize || journalRebuildRequired())
            executorService.submit(new CleanupTask(this));
    }

    /**
     * Whether the journal holds so many redundant lines that it is worth rebuilding.
     */
    boolean journalRebuildRequired() {
        return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= lruEntries.size();
    }

    static void resetRedundantOpCount(DiskLruCache cache) {
        cache.redundantOpCount = 0;
    }

    /**
     * Removes the entry unless it is being edited.
     *
     * @return whether it was removed
     */
    public synchronized boolean remove(String key) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null)
            return false;
        for (int n = 0; n < valueCount; n++) {
            File file = entry.getCleanFile(n);
            if (file.exists() && !file.delete())
                throw new IOException("cannot delete " + file);
            size -= entry.lengths[n];
            entry.lengths[n] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired())
            executorService.submit(new CleanupTask(this));
        return true;
    }

    /**
     * Trims the cache to its size limit and writes the journal out.
     */
    public synchronized void flush() throws IOException {
        trimToSize();
        journalWriter.flush();
    }

    /**
     * Removes the least recently used entries until the cache fits its size limit.
     */
    synchronized void trimToSize() throws IOException {
        for (String key : lruEntries.keySet().toArray(new String[0])) {
            if (size <= maxSize)
                return;
            remove(key);
        }
    }

    /**
     * Deletes the cache's files; the cache stays open, empty.
     */
    public synchronized void deleteCacheDirectoryFile() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
            journalWriter = null;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete())
                    throw new IOException("cannot delete " + file);
            }
        }
        directory.mkdirs();
        lruEntries.clear();
        size = 0;
        redundantOpCount = 0;
        rebuildJournal();
    }

    /**
     * The values of an entry as they were when it was read.
     */
    public final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    /**
     * Writes the values of an entry; they take the place of the old ones on commit.
     */
    public final class Editor {
        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this)
                    throw new IllegalStateException("the edit is already finished");
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths)
                result.append(' ').append(length);
            return result.toString();
        }

        File getCleanFile(int index) {
            return new File(directory, key + "." + index);
        }

        File getDirtyFile(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }
    }
}
