package com.syledor.tapatalkpro.cache;

import java.io.Closeable;
import java.io.InputStream;

/**
 * A snapshot of the values for an entry.
 */
public final class Snapshot implements Closeable
{
    final DiskCache cache; // 快照对象的缓存
    private final InputStream[] ins; // 输入流
    private final long sequenceNumber; // 序列码
    private final String key; // 键

    Snapshot(DiskCache cache, String key, long sequenceNumber, InputStream[] ins)
    {
        this.cache = cache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.ins = ins;
    }

    /**
     * Returns the unbuffered input stream of the first value; {@code index} is ignored.
     */
    public InputStream getInputStream(int index) 
    {
        // Always returns the first stream whatever the index, and throws
        // ArrayIndexOutOfBoundsException if ins is empty.
        return ins[0];
    }

    @Override public void close() 
    {
        // Closes every stream, not only the one handed out.
        for (InputStream in : ins) 
        {
            DiskCache.closeQuietly(in);
        }
    }
}
