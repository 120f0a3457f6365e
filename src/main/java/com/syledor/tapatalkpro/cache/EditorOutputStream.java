/*
 * Wraps the file stream that DiskCacheEditor.newOutputStream opens for the dirty file. Each
 * override passes the call to the wrapped stream; on IOException it sets editor.hasErrors, so
 * commit then drops the edit and removes the key instead of publishing.
 */
package com.syledor.tapatalkpro.cache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that swallows IOExceptions and marks the editor as failed instead.
 */
final class EditorOutputStream extends FilterOutputStream 
{
    final DiskCacheEditor editor;

    EditorOutputStream(DiskCacheEditor editor, OutputStream stream)
    {
        super(stream);
        this.editor = editor;
    }

    @Override 
    public void close() 
    {
        try 
        {
            out.close();
        } 
        catch (IOException e) 
        {
            editor.hasErrors = true;
        }
    }

    @Override 
    public void flush() 
    {
        try 
        {
            out.flush();
        } 
        catch (IOException e) 
        {
            editor.hasErrors = true;
        }
    }

    @Override 
    public void write(int oneByte) 
    {
        try 
        {
            out.write(oneByte);
        } 
        catch (IOException e) 
        {
            editor.hasErrors = true;
        }
    }

    /**
     * Overridden so a bulk write goes to the wrapped stream in one call rather than through the
     * single-byte write.
     */
    @Override 
    public void write(byte[] buffer, int offset, int length) 
    {
        try 
        {
            out.write(buffer, offset, length);
        } 
        catch (IOException e) 
        {
            editor.hasErrors = true;
        }
    }
}
