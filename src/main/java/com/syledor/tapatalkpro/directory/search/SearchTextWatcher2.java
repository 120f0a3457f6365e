/*
 * Drives a user search box with a debounce, a local filter and a remote search. Each edit stores
 * the keyword and time on the shared SearchFollowUserActivity and posts a check 300 ms later. If
 * no newer edit came in the last 200 ms, a non-empty keyword first groups the activity's cached
 * users into a loading list and then starts a remote search, whose reply replaces the list only if
 * the keyword still matches. An empty keyword resets the list to the activity's own users.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.syledor.tapatalkpro.action.directory.DirectoryActionTask;
import com.syledor.tapatalkpro.action.directory.DirectorySearchCallback;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SearchTextWatcher2 implements TextWatcher {
    /**
     * All state lives on the activity: keyword, last input time, cached results, adapter, the
     * in-progress flag and the selected index.
     */
    final SearchFollowUserActivity activity;

    public SearchTextWatcher2(SearchFollowUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The keyword is stored at once so that any delayed check reads the newest text, not the
        // text of its own edit.
        activity.searchKeyword = s.toString();
        activity.adapter.notifyDataSetChanged();
        activity.lastInputTime = System.currentTimeMillis();
        // Example: keys at 0 ms and 150 ms; the first check runs at 300 ms, sees 150 ms elapsed
        // and does nothing; the second runs at 450 ms, sees 300 ms and searches.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (System.currentTimeMillis() - activity.lastInputTime >= 200) {
                    if (!StringUtils.isEmpty(activity.searchKeyword)) {
                        // The LinkedHashMap keeps groups in first-match order, so the Tapatalk
                        // group and each forum group appear as their first user is met.
                        LinkedHashMap<String, ArrayList<UserBean>> searchResultsListData = new LinkedHashMap<String, ArrayList<UserBean>>();
                        ArrayList<UserBean> users = new ArrayList<UserBean>();

                        for (UserBean userBean : activity.searchResults) {
                            // Users shown in Tapatalk match on their Tapatalk name, others on
                            // their forum name; contains() is case-sensitive.
                            if (userBean.isShowInTapatalk()) {
                                if (userBean.getTapaUsername().contains(activity.searchKeyword)) {
                                    // The single users list is put into the map only on the first
                                    // match, then filled in place.
                                    if (searchResultsListData.get("Tapatalk") == null) {
                                        searchResultsListData.put("Tapatalk", users);
                                    }
                                    users.add(userBean);
                                }
                            } else {
                                if (userBean.getForumUsername().contains(activity.searchKeyword)) {
                                    // Forum users get one list per forum name, created on that
                                    // forum's first match.
                                    if (searchResultsListData.get(userBean.getForumName()) == null) {
                                        ArrayList<UserBean> arrayList = new ArrayList<UserBean>();
                                        arrayList.add(userBean);
                                        searchResultsListData.put(userBean.getForumName(), arrayList);
                                    } else {
                                        searchResultsListData.get(userBean.getForumName()).add(userBean);
                                    }
                                }
                            }
                        }

                        // Local matches are shown with a null keyword, and a loading row is added
                        // until the remote reply comes back.
                        activity.adapter.filterUsers(searchResultsListData, null);
                        activity.adapter.addLoadingItem();
                        activity.adapter.notifyDataSetChanged();
                        // The flag marks a search in progress; clearing the box sets it false, so
                        // replies that arrive afterwards are dropped.
                        activity.isTapatalkOnly = true;
                        final DirectoryActionTask task = new DirectoryActionTask(activity.context);
                        // The search starts at page 0 and hands back the keyword it was made for,
                        // which the callback compares with the current one.
                        task.search(activity.searchKeyword, 0, new DirectorySearchCallback() {
                            @Override
                            public void onResult(NetworkResponse networkResponse, String keyword) {
                                // Ignores responses that arrive after the box was cleared and
                                // responses for an older keyword; a null response drops the spinner.
                                if (!activity.isTapatalkOnly || !activity.searchKeyword.equals(keyword)) {
                                    return;
                                }
                                if (networkResponse == null) {
                                    activity.adapter.removeLoadingItem();
                                    activity.adapter.notifyDataSetChanged();
                                    return;
                                }
                                activity.selectedIndex = DirectoryActionTask.parseSelectedIndex(networkResponse);
                                LinkedHashMap<String, ArrayList<UserBean>> result = task.parseUsers(networkResponse);
                                // An empty remote result keeps the local matches on screen and
                                // only drops the loading row; a non-empty one replaces them.
                                if (result.size() > 0) {
                                    activity.adapter.clearItems();
                                    activity.adapter.filterUsers(result, activity.searchKeyword);
                                } else {
                                    activity.adapter.removeLoadingItem();
                                }
                                activity.adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // An empty box shows the activity's own users again and makes any pending
                        // reply be ignored.
                        activity.isTapatalkOnly = false;
                        activity.adapter.clearItems();
                        activity.adapter.populateFromActivityUsers();
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }, 300);
    }
}
