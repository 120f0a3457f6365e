package com.syledor.tapatalkpro.cache;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Edits the values for an entry.
 */
public final class DiskCacheEditor
{
    final Entry entry;
    final DiskCache cache;
    boolean hasErrors;

    DiskCacheEditor(DiskCache cache, Entry entry) 
    {
        this.cache = cache;
        this.entry = entry;
    }

    /**
     * Returns an unbuffered output stream to write the entry's first value;
     * {@code index} is ignored. If the underlying output stream encounters errors
     * when writing to the filesystem, this edit will be aborted when
     * {@link #commit} is called. The returned output stream does not throw
     * IOExceptions.
     */
    public OutputStream newOutputStream(int index) throws IOException 
    {
        // The owner check and the file open run while holding the cache lock, the same object that
        // other editors synchronize on.
        synchronized (cache) 
        {
            // Only the entry's current editor may write. Any other editor gets an
            // IllegalStateException.
            if (entry.currentEditor != this) 
            {
                throw new IllegalStateException();
            }
            // Writes always go to value 0's ".tmp" dirty file, never to the clean file.
            return new EditorOutputStream(this, new FileOutputStream(entry.getDirtyFile(0)));
        }
    }

    /**
     * Commits this edit so it is visible to readers.  This releases the
     * edit lock so another edit may be started on the same key.
     */
    public void commit() throws IOException 
    {
        // hasErrors is set by EditorOutputStream when a write, flush or close failed. The edit is
        // then completed as failed and the key removed.
        if (hasErrors) 
        {
            DiskCache.completeEdit(cache, this, false);
            cache.remove(entry.key); // The previous entries are stale.
        } 
        else 
        {
            DiskCache.completeEdit(cache, this, true);
        }
    }

    /**
     * Aborts this edit. This releases the edit lock so another edit may be
     * started on the same key.
     */
    public void abort() throws IOException 
    {
        DiskCache.completeEdit(cache, this, false);
    }
}
