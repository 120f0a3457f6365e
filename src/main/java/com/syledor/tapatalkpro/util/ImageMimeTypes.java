/*
 * Finds an image format by comparing the first bytes of a stream with fixed signatures for JPEG,
 * GIF, PNG and BMP, and returns either a MIME type or a file extension. Both public methods
 * consume up to 8 bytes from the caller's stream and do not reset it. Both return null when no
 * signature matches or the read fails.
 */
package com.syledor.tapatalkpro.util;

import java.io.IOException;
import java.io.InputStream;

public final class ImageMimeTypes
{
  public static String mimeGif = "image/gif";
  /**
   * Assigned in the static block below and holds the same value as the JPEG literal that
   * detectMimeType returns.
   */
  public static String mimeJpeg;
  public static String mimePng = "image/png";

  static
  {
    mimeJpeg = "image/jpeg";
  }

  public static String detectMimeType(InputStream paramInputStream)
  {
    String str = null;
    try
    {
      byte[] arrayOfByte = new byte[8];
      // One read may fill fewer than 8 bytes, and unfilled slots keep their initial zero values,
      // so a short stream fails the longer signature checks instead of throwing.
      paramInputStream.read(arrayOfByte);
      // Checked in the order JPEG, GIF, PNG, BMP, and the first match wins.
      if (isJpegHeader(arrayOfByte))
      {
        str = "image/jpeg";
      }
      else if (isGifHeader(arrayOfByte))
      {
        str = "image/gif";
      }
      else if (isPngHeader(arrayOfByte))
      {
        str = "image/png";
      }
      else if (isBmpHeader(arrayOfByte))
      {
        // BMP maps to application/x-bmp, not to an image/ type as the other three do.
        str = "application/x-bmp";
      }
    }
    catch (IOException localIOException)
    {
    }
    return str;
  }

  private static boolean isJpegHeader(byte[] paramArrayOfByte)
  {
    return (paramArrayOfByte.length >= 2) && (paramArrayOfByte[0] == -1) && (paramArrayOfByte[1] == -40);
  }

  public static String detectImageExtension(InputStream paramInputStream)
  {
    String str = null;
    // A null stream returns null without any read.
    if (paramInputStream != null)
    {
      try
      {
        byte[] arrayOfByte = new byte[8];
        paramInputStream.read(arrayOfByte);
        if (isJpegHeader(arrayOfByte))
        {
          str = ".jpeg";
        }
        else if (isGifHeader(arrayOfByte))
        {
          str = ".gif";
        }
        else if (isPngHeader(arrayOfByte))
        {
          str = ".png";
        }
        else if (isBmpHeader(arrayOfByte))
        {
          str = ".bmp";
        }
      }
      catch (IOException localIOException)
      {
      }
    }
    return str;
  }

  private static boolean isGifHeader(byte[] paramArrayOfByte)
  {
    // Accepts both signature variants, which differ only in the fifth byte.
    return (paramArrayOfByte.length >= 6) && (paramArrayOfByte[0] == 71) && (paramArrayOfByte[1] == 73) && (paramArrayOfByte[2] == 70) && (paramArrayOfByte[3] == 56) && ((paramArrayOfByte[4] == 55) || (paramArrayOfByte[4] == 57)) && (paramArrayOfByte[5] == 97);
  }

  private static boolean isPngHeader(byte[] paramArrayOfByte)
  {
    return (paramArrayOfByte.length >= 8) && (paramArrayOfByte[0] == -119) && (paramArrayOfByte[1] == 80) && (paramArrayOfByte[2] == 78) && (paramArrayOfByte[3] == 71) && (paramArrayOfByte[4] == 13) && (paramArrayOfByte[5] == 10) && (paramArrayOfByte[6] == 26) && (paramArrayOfByte[7] == 10);
  }

  private static boolean isBmpHeader(byte[] paramArrayOfByte)
  {
    return (paramArrayOfByte.length >= 2) && (paramArrayOfByte[0] == 66) && (paramArrayOfByte[1] == 77);
  }
}
