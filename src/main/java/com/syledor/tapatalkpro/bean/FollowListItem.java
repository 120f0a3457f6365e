package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * One row of the follow list: viewType 0 is a section title (data is its text), 1 a user (data is
 * a UserBean). tapaUserFlag 1 marks a user who has an account ID.
 */
public class FollowListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int viewType;
    private Object data;
    private int tapaUserFlag;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getTapaUserFlag() {
        return tapaUserFlag;
    }

    public void setTapaUserFlag(int tapaUserFlag) {
        this.tapaUserFlag = tapaUserFlag;
    }
}
