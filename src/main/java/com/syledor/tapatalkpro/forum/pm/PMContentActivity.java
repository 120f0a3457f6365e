/*
 * Shows one private message by hosting a PrivateMessageFragment, launched through two static
 * starters that pack the message, the forum and some flags into the intent. onCreate remembers the
 * intent_from and intent_backto extras. Both back paths, key code 4 and menu item 16908332, first
 * offer navigation to a PushNotificationHandler built from those two values, and fall back to
 * default handling only when it declines. onResume refreshes the current forum's session.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.util.PushNotificationHandler;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class PMContentActivity extends BaseForumActivity {
   public PrivateMessageFragment contentFragment;
   private int intentFrom = 0;
   private int intentBackTo = 0;

   /**
    * Also passes the list position; intent_from and intent_backto are not set, so both read as 0
    * in onCreate.
    */
   public static void startPmContent(Context context, PrivateMessage pm, int position, TapatalkForum forum) {
      Intent intent = new Intent(context, PMContentActivity.class);
      intent.putExtra("PrivateMessage", pm);
      intent.putExtra("position", position);
      intent.putExtra("tapatalkforum", forum);
      context.startActivity(intent);
   }

   /**
    * Sends no position and sets should_show_enter_inbox and need_get_config, which this class does
    * not read itself.
    */
   public static void startPmContentWithInbox(Context context, PrivateMessage pm, TapatalkForum forum, boolean isSendable) {
      Intent intent = new Intent(context, PMContentActivity.class);
      intent.putExtra("PrivateMessage", pm);
      intent.putExtra("should_show_enter_inbox", true);
      intent.putExtra("need_get_config", true);
      intent.putExtra("tapatalkforum", forum);
      context.startActivity(intent);
   }

   public void onCreate(Bundle savedInstanceState) {
      // Applied before super.onCreate so the theme is in place before the layout is inflated.
      ThemeUtils.refreshActivityTheme(this);
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.content_frame);
      this.setToolbar(this.findViewById(R.id.toolbar));
      if(this.getIntent().hasExtra("amplitudeType")) {
         TapatalkTracker.getInstance();
         TapatalkTracker.trackEvent(this.getIntent().getStringExtra("amplitudeType"), TapatalkTracker.TrackerType.ALL);
      }

      this.intentFrom = this.getIntent().getIntExtra("intent_from", 0);
      this.intentBackTo = this.getIntent().getIntExtra("intent_backto", 0);
      FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
      this.contentFragment = new PrivateMessageFragment();
      fragmentTransaction.replace(R.id.content_frame, this.contentFragment);
      fragmentTransaction.commit();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The handler is built only when the forum status is non-null; if handleAction returns true,
      // super is skipped and false is returned.
      if(keyCode == 4 && this.getForumStatus() != null && (new PushNotificationHandler(this, this.getCurrentForum(), this.intentFrom, this.intentBackTo)).handleAction()) {
         return false;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case 16908332:
         if(this.getForumStatus() != null && (new PushNotificationHandler(this, this.getCurrentForum(), this.intentFrom, this.intentBackTo)).handleAction()) {
            handled = false;
         } else {
            // Finishes first, so the screen closes whatever super returns.
            this.finish();
            handled = super.onOptionsItemSelected(item);
         }

         return handled;
      default:
         handled = super.onOptionsItemSelected(item);
         return handled;
      }
   }

   protected void onResume() {
      super.onResume();

      try {
         // A null forum status or any other failure is printed and swallowed, so resuming
         // continues.
         TapatalkApp.getInstance().getForumSession(this.getForumStatus().getId().intValue()).refresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
