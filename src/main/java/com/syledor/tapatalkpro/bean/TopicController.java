package com.syledor.tapatalkpro.bean;

/**
 * Paging of one thread: total posts, posts per page, and from those the page count and the page
 * labels of the "jump to" picker.
 */
public class TopicController {
    private int totalPostNum;
    private int countPerPage;
    private boolean needNotifyDataSetChanged;

    public TopicController(int countPerPage) {
        this.countPerPage = countPerPage > 0 ? countPerPage : 20;
    }

    public int getTotal_post_num() {
        return totalPostNum;
    }

    /** A change of the page count asks the pager to refresh. */
    public void setTotal_post_num(int total) {
        int before = getPageNum();
        this.totalPostNum = Math.max(0, total);
        if (getPageNum() != before) {
            needNotifyDataSetChanged = true;
        }
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    /** At least one page, even for a topic with no posts yet. */
    public int getPageNum() {
        return Math.max(1, (totalPostNum + countPerPage - 1) / countPerPage);
    }

    /** Page navigation rows are needed once there is more than one page. */
    public boolean isFootNeeded() {
        return getPageNum() > 1;
    }

    public CharSequence[] getPageView() {
        CharSequence[] pages = new CharSequence[getPageNum()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = String.valueOf(i + 1);
        }
        return pages;
    }

    public boolean isNeedNotifyDataSetChanged() {
        return needNotifyDataSetChanged;
    }

    public void setNeedNotifyDataSetChanged(boolean need) {
        this.needNotifyDataSetChanged = need;
    }
}
