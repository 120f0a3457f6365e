package com.syledor.tapatalkpro.activity;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Attribute sets for obtainStyledAttributes, standing in for R.styleable. The position of an
 * attribute in its array is the index the view reads it at; the attributes are named so that aapt
 * numbers them in that order, as obtainStyledAttributes needs ascending ids (res/values/views.xml).
 */
public final class Styleables {

    private Styleables() {
    }

    /** 0: followButtonType (int, 1 = large). */
    public static final int[] FollowButton = {R.attr.followButtonType};

    /** 0: obHeaderText (string). */
    public static final int[] ObHeaderView = {R.attr.obHeaderText};

    /** 0: disabled (boolean), 1: text (string). */
    public static final int[] ObNextBtnView = {R.attr.obNextA_disabled, R.attr.obNextB_text};

    /** 0: loadingStyle (int). */
    public static final int[] TapaTalkLoading = {R.attr.loadingStyle};

    /** 0: tip (string), 1: action (string). */
    public static final int[] TapatalkSnackView = {R.attr.snackA_tip, R.attr.snackB_action};

    /** 0: message (string), 1: actionVisible (boolean), 2: actionString (string), 3: icon (drawable). */
    public static final int[] TapatalkTipView = {R.attr.tipA_message, R.attr.tipB_actionVisible,
            R.attr.tipC_actionString, R.attr.tipD_icon};

    /** 0: fontFlexible (enum none/card/thread), read by FontHelper. */
    public static final int[] TtfTypeView = {R.attr.fontFlexible};
}
