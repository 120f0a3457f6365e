/*
 * Contract for a view that hosts one post's rendered content. It exposes the layout, the deleted
 * flag, the links still to parse, the universal cards and the finished images.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.LinearLayout;

import com.syledor.tapatalkpro.ui.UniversalCardView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface PostContentHost {
    LinearLayout getContentLayout();
    boolean isDeleted();
    Set<String> getNeedParsingLinkList();
    void setNeedParsingLinkList(Set<String> needParsingLinkList);
    /**
     * Cards are keyed by string; callers decide what the key is.
     */
    Map<String, UniversalCardInfo> getUniversalCardsMap();
    ArrayList<ImageBean> getImageBeansFinished();
    void addImageBeanToFinished(ImageBean imageBean);
    void addUniversalCardViews(UniversalCardView universalCardView);
}
