/*
 * Immutable description of a message attachment: a URI, a display name, a file name and an integer
 * type, with each null reference argument replaced so the getters never return null.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.net.Uri;

final class PmAttachment {
   private Uri uri;
   private String name;
   private String fileName;
   private int type;

   PmAttachment(Uri uri, String name, String fileName, int type) {
      if(uri == null) {
         uri = Uri.parse("");
      }

      this.uri = uri;
      if(name == null) {
         name = "";
      }

      this.name = name;
      if(fileName == null) {
         fileName = "";
      }

      this.fileName = fileName;
      this.type = type;
   }

   /**
    * Passes null for the URI, which the constructor replaces.
    */
   static PmAttachment createEmpty() {
      return new PmAttachment(null, "", "", 0);
   }

   final Uri getUri() {
      return this.uri;
   }

   final String getName() {
      return this.name;
   }

   final String getFileName() {
      return this.fileName;
   }

   final int getType() {
      return this.type;
   }
}
