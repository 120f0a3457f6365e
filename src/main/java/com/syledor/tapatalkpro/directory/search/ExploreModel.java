package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.UserBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The explore page: trending topics and blog articles, recommended groups (forums and chat
 * rooms), featured people and the interest categories. Cached between visits, so Serializable.
 */
public final class ExploreModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Object> trendingList = new ArrayList<>();
    private final ArrayList<Object> recommendedGroupList = new ArrayList<>();
    private final ArrayList<UserBean> kolList = new ArrayList<>();
    private final ArrayList<InterestTag> interestTags = new ArrayList<>();

    /** Topic and BlogListItem beans. */
    public ArrayList getTrendingList() {
        return trendingList;
    }

    /** TapatalkForum beans (and chat rooms). */
    public List getRecommendedGroupList() {
        return recommendedGroupList;
    }

    public List<UserBean> getKolList() {
        return kolList;
    }

    public List<InterestTag> getInterestTags() {
        return interestTags;
    }
}
