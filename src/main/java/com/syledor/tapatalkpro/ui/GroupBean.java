/*
 * Serializable group holder for a grouped list. It keeps a title, a raw list of children, one
 * extra object and a view type. Equality and hashing use only the title. getSize reports 1 for a
 * single-view group and otherwise the number of children.
 */
package com.syledor.tapatalkpro.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBean implements Serializable {

    private static final long serialVersionUID = 4861019153303483551L;

    private String title = "";  //Group Name

    /**
     * Raw list with no element type. The constructor and setter store the caller's list itself, so
     * clear() also empties the caller's list.
     */
    protected ArrayList childrenList = new ArrayList(); //Group Children

    private  Object obj = null;

    public String viewType;

    /**
     * When true, getSize ignores the children; a group with 3 children then reports size 1.
     */
    public boolean isSigleView = false; // Is single view or not (single view is like groupA inside only one object)

    public GroupBean(){

    }

    public GroupBean(String name){
        this.title = name;
    }

    public GroupBean(String title, ArrayList child) {
        super();
        this.title = title;
        this.childrenList = child;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(ArrayList child) {
        this.childrenList = child;
    }

    public int getSize() {
        return isSigleView ? 1 : childrenList.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof GroupBean) {
            GroupBean data = (GroupBean) obj;
            // Two groups with the same title are equal whatever their children or obj hold.
            return title.equals(data.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the title only, which keeps it consistent with equals.
        return title == null ? 0 : title.hashCode();
    }

    /**
     * Empties the children list in place and drops obj; title and viewType are kept.
     */
    public void clear(){
        childrenList.clear();
        obj = null;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
