/*
 * Routes the opening of a push notification to a screen, chosen by a source type and an action
 * type, then finishes the hosting activity. handleAction is the single entry point. An action type
 * of 0 returns false and touches nothing; any other value returns true after finish. Most branches
 * call StringUtils.onPushOpened before navigating. The sliding-menu paths pass the forum under two
 * extra keys, plus a flag that tells which kind of push opened it.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.onboarding.ObEntryActivity;

public final class PushNotificationHandler
{
  private Activity activity;
  private TapatalkForum forum;
  private int sourceType;
  private int actionType;
  public final boolean handleAction()
  {
    boolean bool;
    if (this.actionType == 0)
    {
      bool = false;
    }
    else
    {
      // Only source types 1 and 3 navigate; any other source goes straight to finish and still
      // returns true.
      switch (this.sourceType)
      {
      case 1:
        switch (this.actionType)
        {
        // Cases 2 and 6 act exactly like default; source 3 has no such cases, so for it those
        // actions reach default with the same effect.
        case 2:
          StringUtils.onPushOpened();
          openForum();
          break;
        case 3:
          openSlidingMenu();
          break;
        case 4:
          openSlidingMenuIfForum();
          break;
        case 5:
          openSlidingMenuWithPmPush();
          break;
        case 6:
          StringUtils.onPushOpened();
          openForum();
          break;
        case 7:
          // Starts ObEntryActivity without calling onPushOpened.
          Intent localIntent = new Intent(this.activity, ObEntryActivity.class);
          this.activity.startActivity(localIntent);
          break;
        case 16:
          // Opens the forum without calling onPushOpened, unlike default.
          openForum();
          break;
        default:
          openForumDefault();
          break;
        }
        break;
      case 3:
        switch (this.actionType)
        {
        case 3:
          openSlidingMenu();
          break;
        case 4:
          openSlidingMenuIfForum();
          break;
        case 5:
          openSlidingMenuWithPmPush();
          break;
        case 7:
          Intent localIntent2 = new Intent(this.activity, ObEntryActivity.class);
          this.activity.startActivity(localIntent2);
          break;
        case 16:
          openForum();
          break;
        default:
          openForumDefault();
          break;
        }
        break;
      default:
        break;
      }
      // The activity closes even when nothing was started, for example when the forum is null.
      this.activity.finish();
      bool = true;
    }
    return bool;
  }

  private void openSlidingMenu()
  {
    StringUtils.onPushOpened();
    openSlidingMenuFromNotification();
  }

  private void openSlidingMenuWithPmPush()
  {
    StringUtils.onPushOpened();
    // Without a forum nothing is started, although onPushOpened has already been called.
    if (this.forum != null)
    {
      Intent localIntent = new Intent(this.activity, SlidingMenuActivity.class);
      localIntent.putExtra("tapatalkforum", this.forum);
      localIntent.putExtra("forum", this.forum);
      localIntent.putExtra("isFromPush", true);
      localIntent.putExtra("is_pm_push", true);
      this.activity.startActivity(localIntent);
    }
  }

  private void openSlidingMenuIfForum()
  {
    StringUtils.onPushOpened();
    if (this.forum != null)
      openSlidingMenuFromNotification();
  }

  /**
   * Does not check forum, so action 3 can start SlidingMenuActivity with null forum extras, while
   * action 4 checks for a forum before calling this.
   */
  private void openSlidingMenuFromNotification()
  {
    Intent localIntent = new Intent(this.activity, SlidingMenuActivity.class);
    localIntent.putExtra("tapatalkforum", this.forum);
    localIntent.putExtra("forum", this.forum);
    localIntent.putExtra("isFromPush", true);
    localIntent.putExtra("is_notification_push", true);
    this.activity.startActivity(localIntent);
  }

  private void openForumDefault()
  {
    StringUtils.onPushOpened();
    openForum();
  }

  /**
   * paramInt1 is the source type and paramInt2 is the action type that handleAction reads.
   */
  public PushNotificationHandler(Activity paramActivity, TapatalkForum paramTapatalkForum, int paramInt1, int paramInt2)
  {
    this.activity = paramActivity;
    this.forum = paramTapatalkForum;
    this.sourceType = paramInt1;
    this.actionType = paramInt2;
  }

  /**
   * A null forum makes this do nothing.
   */
  private void openForum()
  {
    if (this.forum != null)
      this.forum.openTapatalkForum(this.activity);
  }
}
