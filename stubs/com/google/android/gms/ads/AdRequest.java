/*
 * Stand-in for the mobile ad network's AdRequest (com.google.android.gms.ads, not served): what a
 * banner or interstitial asks the network for, with targeting keywords.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {
    /** The network had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> keywords;

    private AdRequest(List<String> keywords) {
        this.keywords = Collections.unmodifiableList(new ArrayList<String>(keywords));
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public static final class Builder {
        private final List<String> keywords = new ArrayList<String>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(keywords);
        }
    }
}
