package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad slots of one screen (place "blog_list", "blog_detail", "topic_detail", ...). The ad units
 * come from the forum's branded config: the small banner unit for "top" and "bottom", the medium
 * rectangle unit for "inside", each falling back to the general unit. Every slot asks the ad
 * network once; a slot whose unit is missing, or that gets no ad, stays an empty row.
 */
public class AdManager {
    private final Context context;
    private final ForumStatus forumStatus;
    private final String place;
    private final Subforum subforum;
    private final Topic topic;
    private final Map<String, AdItem> fixedItems = new HashMap<String, AdItem>();
    private final List<AdItem> insideItems = new ArrayList<AdItem>();

    public AdManager(Context context, ForumStatus forumStatus, String place) {
        this(context, forumStatus, null, null, place);
    }

    public AdManager(Activity activity, ForumStatus forumStatus, Subforum subforum, Topic topic, String place) {
        this((Context) activity, forumStatus, subforum, topic, place);
    }

    private AdManager(Context context, ForumStatus forumStatus, Subforum subforum, Topic topic, String place) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.subforum = subforum;
        this.topic = topic;
        this.place = place;
    }

    /** The slot at "top" or "bottom", made and requested on first use; never null. */
    public AdItem getAdItem(String position) {
        AdItem item = fixedItems.get(position);
        if (item == null) {
            item = new AdItem(position);
            fixedItems.put(position, item);
            request(item);
        }
        return item;
    }

    /** A new slot between rows, requested now; getAdCount counts it. */
    public AdItem loadAd(String position) {
        AdItem item = new AdItem(position);
        insideItems.add(item);
        request(item);
        return item;
    }

    /** How many between-row slots loadAd made since the last reset. */
    public int getAdCount() {
        return insideItems.size();
    }

    /** Drops every slot and its banner, so the next list build asks afresh. */
    public void reset() {
        for (AdItem item : fixedItems.values()) {
            release(item);
        }
        for (AdItem item : insideItems) {
            release(item);
        }
        fixedItems.clear();
        insideItems.clear();
    }

    /**
     * The row for a slot: the filled banner, or an empty row when the slot has no ad yet or is
     * hidden ("top" while topHidden, "bottom" while bottomHidden). The listener hears when an ad
     * arrives, so the row can be rebound.
     */
    public View getAdView(AdItem item, View convertView, boolean topHidden, boolean bottomHidden, AdListener listener) {
        item.listener = listener;
        FrameLayout row = convertView instanceof FrameLayout && convertView.getTag() == AdManager.class
                ? (FrameLayout) convertView : new FrameLayout(context);
        row.setTag(AdManager.class);
        row.removeAllViews();
        boolean hidden = ("top".equals(item.getPosition()) && topHidden)
                || ("bottom".equals(item.getPosition()) && bottomHidden);
        if (!hidden && item.filled && item.adView != null) {
            if (item.adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.adView.getParent()).removeView(item.adView);
            }
            row.addView(item.adView);
        }
        return row;
    }

    private void request(final AdItem item) {
        String unit = adUnit(item.getPosition());
        if (TextUtils.isEmpty(unit)) {
            return;
        }
        item.adView = new AdView(context);
        item.adView.setAdSize("inside".equals(item.getPosition()) ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
        item.adView.setAdUnitId(unit);
        item.adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                item.filled = true;
                if (item.listener != null) {
                    item.listener.onUpdate();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No ad for this slot: it stays an empty row.
                release(item);
            }
        });
        AdRequest.Builder request = new AdRequest.Builder().addKeyword(place);
        if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
            request.addKeyword(topic.getTitle());
        }
        if (subforum != null && !TextUtils.isEmpty(subforum.getName())) {
            request.addKeyword(subforum.getName());
        }
        item.adView.loadAd(request.build());
    }

    private String adUnit(String position) {
        RebrandingConfig config = forumStatus == null ? null : forumStatus.getRebrandingConfig();
        if (config == null) {
            return null;
        }
        String unit = "inside".equals(position) ? config.getDfp300X250() : config.getDfp320X50();
        return TextUtils.isEmpty(unit) ? config.getAdModId() : unit;
    }

    static void release(AdItem item) {
        if (item.adView != null) {
            item.adView.destroy();
            item.adView = null;
        }
        item.filled = false;
    }
}
