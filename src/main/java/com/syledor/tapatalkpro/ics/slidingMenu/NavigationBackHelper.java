/*
 * Static helpers that turn the sliding-menu activity's toolbar navigation button into a back
 * button and store one navigation listener shared by the whole process.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class NavigationBackHelper
{
    /**
     * Static, so one listener is shared by all activities until setNavigationListener replaces it.
     */
    public static NavigationListener navigationListener;


    public static String menuFlag = "menu_flag";

    /**
     * Does nothing for null or for an activity that is not a SlidingMenuActivity; for one that is,
     * getToolbar must return a toolbar, as it is used without a null check.
     */
    public static void setBackNavigation(Activity activity)
    {
        if (activity != null && activity instanceof SlidingMenuActivity)
        {
            Toolbar toolbar = ((SlidingMenuActivity) activity).getToolbar();

            toolbar.setNavigationIcon(R.drawable.navigation_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // A tap runs the activity's normal back handling.
                    activity.onBackPressed();
                }
            });
        }

    }


    public static void setNavigationListener(NavigationListener navigationListener)
    {
        NavigationBackHelper.navigationListener = navigationListener;
    }
}
