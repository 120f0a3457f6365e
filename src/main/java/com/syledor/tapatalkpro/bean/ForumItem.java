package com.syledor.tapatalkpro.bean;

/**
 * An entry of the user's ordered list of forums, tags and rooms. The list is sorted by listOrder;
 * orderKey identifies the entry when the order is saved.
 */
public interface ForumItem {

    int getListOrder();

    void setListOrder(int listOrder);

    String getOrderKey();
}
