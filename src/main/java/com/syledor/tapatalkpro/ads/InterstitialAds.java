package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The full-screen ad shown when a forum opens: at most once a day per forum, only when the forum's
 * branded config names an interstitial unit, and only while the activity is still open when the
 * ad arrives. When no ad comes, nothing is shown.
 */
public class InterstitialAds {
    private final Activity activity;

    public InterstitialAds(Activity activity) {
        this.activity = activity;
    }

    public void show(ForumStatus forumStatus, String adUnitId) {
        if (forumStatus == null || TextUtils.isEmpty(adUnitId)) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences("interstitial_ads", Activity.MODE_PRIVATE);
        final String shownKey = "shown_day|" + forumStatus.getForumId();
        final String today = AdStatTracker.today();
        if (today.equals(prefs.getString(shownKey, null))) {
            return;
        }
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (activity.isFinishing()) {
                    return;
                }
                prefs.edit().putString(shownKey, today).apply();
                ad.show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
