/*
 * Mutable holder for a private message draft: subject, recipients, body, signature, quote and the
 * target forum. Subject, signature and quote start empty and their setters ignore null, so they
 * stay non-null. Body and recipients accept any value, including null, and forum stays null until
 * setForum is called.
 */
package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.bean.UserBean;

import java.util.ArrayList;

final class PmComposeState {
   private String subject = "";
   private ArrayList<UserBean> recipients = new ArrayList();
   private String body = "";
   private String signature = "";
   private String quote = "";
   private PostContentHost forum;

   public PmComposeState() {
   }

   public final String getSubject() {
      return this.subject;
   }

   public final void setForum(PostContentHost forum) {
      this.forum = forum;
   }

   public final void setSubject(String s) {
      if(s != null) {
         this.subject = s;
      }

   }

   public final void setRecipients(ArrayList<UserBean> l) {
      this.recipients = l;
   }

   /**
    * Returns the stored list itself, so changes made by the caller alter this state.
    */
   public final ArrayList<UserBean> getRecipients() {
      return this.recipients;
   }

   public final void setBody(String s) {
      this.body = s;
   }

   public final String getBody() {
      return this.body;
   }

   public final void setSignature(String s) {
      if(s != null) {
         this.signature = s;
      }

   }

   public final String getSignature() {
      return this.signature;
   }

   public final void setQuote(String s) {
      if(s != null) {
         this.quote = s;
      }

   }

   public final String getQuote() {
      return this.quote;
   }

   public final PostContentHost getForum() {
      return this.forum;
   }
}
