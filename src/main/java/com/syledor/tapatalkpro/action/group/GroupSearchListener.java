package com.syledor.tapatalkpro.action.group;

import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * One page of a group search: the groups found (forums and chat rooms, in the order to show),
 * the forums among them, and the keyword the search was made for.
 */
public abstract class GroupSearchListener {
    public abstract void onSearchResult(ArrayList<?> groups, ArrayList<TapatalkForum> forums, String keyword);
}
