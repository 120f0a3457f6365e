/*
 * Opens a file by path, gets its image MIME type from the leading bytes through
 * ImageMimeTypes.detectMimeType, and closes the stream afterwards. It never returns null, because
 * any unknown result is replaced before the return.
 */
package com.syledor.tapatalkpro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class MimeTypeReader
{
  public static String readFileMimeType(String paramString)
  {
    String str1 = null;
    FileInputStream localFileInputStream = null;
    File localFile = new File(paramString);
    try
    {
      // A missing file skips detection and leaves str1 null, so it ends in the fallback below.
      if (localFile.exists())
      {
        localFileInputStream = new FileInputStream(localFile);
        str1 = ImageMimeTypes.detectMimeType(localFileInputStream);
      }
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      str1 = null;
    }
    finally
    {
      // Runs on both success and exception, so the stream opened above is released before the
      // method returns.
      if (localFileInputStream != null)
        try
        {
          localFileInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
    }
    // Unknown or unreadable files fall back to JPEG
    if (str1 == null)
      str1 = ImageMimeTypes.mimeJpeg;
    return str1;
  }
}
