/*
 * Action-mode callback for text selection in a ChatActionTextView. onCreateActionMode adds a share
 * item with id 11 and a second item with id 12, onActionItemClicked either shares the selection or
 * ends the mode, and onDestroyActionMode clears the action mode stored on the view.
 */
package com.syledor.tapatalkpro.view;

import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.syledor.tapatalksdnmcharge.activity.R;

final class ChatSelectionActionCallback implements ActionMode.Callback {
   final ChatActionTextView textView;

   ChatSelectionActionCallback(ChatActionTextView textView) {
      this.textView = textView;
   }

   public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch(item.getItemId()) {
      case 11:
         // share the selected part of the text
         Intent sendIntent = new Intent();
         sendIntent.setAction(Intent.ACTION_SEND);
         sendIntent.setType("text/plain");
         sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         String text = this.textView.getText().toString();
         int selStart = this.textView.getSelectionStart();
         int selEnd = this.textView.getSelectionEnd();
         // Selection ends can come in either order and are -1 when there is no selection, so the
         // smaller end becomes the start and both are clamped at zero. For example, start 8 and
         // end 3 share characters 3 to 8.
         int start = Math.max(0, Math.min(selStart, selEnd));
         int end = Math.max(0, Math.max(selStart, selEnd));
         sendIntent.putExtra(Intent.EXTRA_TEXT, text.substring(start, end));
         // A chooser titled with the share string lets the user pick the app that receives the
         // text.
         this.textView.context.startActivity(Intent.createChooser(sendIntent, this.textView.context.getString(R.string.share)));
         break;
      case 12:
         mode.finish();
         break;
      }

      return false;
   }

   public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuItem share = menu.add(0, 11, 0, this.textView.context.getString(R.string.share));
      share.setIcon(R.drawable.discussion_shareicon_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      menu.add(0, 12, 0, this.textView.context.getString(R.string.report_dialog_title)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      return true;
   }

   public final void onDestroyActionMode(ActionMode mode) {
      this.textView.setActionMode(null);
   }

   public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
   }
}
