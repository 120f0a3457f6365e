package com.syledor.tapatalkpro.cache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry 
{
    final DiskCache cache;
    final String key;

    /**
     * The lengths of this entry's files.
     */
    final long[] lengths; // 保存文件的长度

    /**
     * True if this entry has ever been published
     */
    boolean readable;

    /**
     * The ongoing edit or null if this entry is not being edited.
     */
    DiskCacheEditor currentEditor;

    /**
     * The sequence number of the most recently committed edit to this entry.
     */
    long sequenceNumber;

    Entry(DiskCache cache, String key) 
    {
        this.cache = cache;
        this.key = key;
        // There is one length slot per value, and setLengths requires exactly valueCount numbers.
        this.lengths = new long[cache.valueCount];
    }

    /**
     * Declared to return IOException but always throws, so callers can write "throw
     * invalidLineException(...)" and the compiler treats the path as ended.
     */
    private static IOException invalidLineException(String[] strings) throws IOException 
    {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    /**
     * Reads the file lengths from a journal line; throws if the line is malformed.
     */
    void setLengths(String[] strings) throws IOException
    {
        // A wrong count, such as two numbers when valueCount is 1, and an unparsable number raise
        // the same malformed-line IOException.
        if (strings.length != cache.valueCount)
        {
            throw invalidLineException(strings);
        }
        try
        {
            for (int i = 0; i < strings.length; i++)
            {
                // Slots parsed before a bad number keep their new values when the exception is
                // thrown.
                lengths[i] = Long.parseLong(strings[i]);
            }
        }
        catch (NumberFormatException e)
        {
            throw invalidLineException(strings);
        }
    }

    public File getCleanFile(int i) 
    {
        return new File(cache.directory, key + "." + i);
    }

    public String getLengthsString() throws IOException 
    {
        StringBuilder result = new StringBuilder();
        // Each length is preceded by a space, so lengths {12, 340} give " 12 340". No lengths give
        // an empty string.
        for (long size : lengths) 
        {
            result.append(' ').append(size);
        }
        return result.toString();
    }

    public File getDirtyFile(int i) 
    {
        // The dirty name is the clean name plus ".tmp". For key "a" and index 0 that is "a.0.tmp"
        // versus "a.0".
        return new File(cache.directory, key + "." + i + ".tmp");
    }
}
