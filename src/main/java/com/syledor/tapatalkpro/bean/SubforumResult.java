/*
 * Both fields are set once by the constructor. Callers get the list itself, so changes made
 * through getSubforums show in this result.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer of a recommended-subforums request: whether it succeeded and the subforums.
 */
public class SubforumResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final ArrayList<Subforum> subforums;

    public SubforumResult(boolean success, ArrayList<Subforum> subforums) {
        this.success = success;
        // A null list becomes an empty one, so getSubforums never returns null.
        this.subforums = subforums != null ? subforums : new ArrayList<Subforum>();
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Subforum> getSubforums() {
        return subforums;
    }
}
