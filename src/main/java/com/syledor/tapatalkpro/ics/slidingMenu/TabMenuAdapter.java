/*
 * Renders the drawer's tab items as list rows with a name and an icon and highlights the row at
 * selectedIndex. Rows are recycled through a TabViewHolder kept in each view's tag, and a null
 * item list shows as an empty list. selectedIndex is fixed at 0, so the first row is always drawn
 * as selected.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

public final class TabMenuAdapter extends BaseAdapter {
    private int selectedIndex = 0;
    private List<TabItem> tabItems;
    private LayoutInflater inflater;
    private Context context;

    public TabMenuAdapter(Context context, List<TabItem> tabItems) {
        this.tabItems = tabItems;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike getCount, this does not accept a null list, and a bad index throws
     * IndexOutOfBoundsException.
     */
    public final TabItem getTabItem(int index) {
        return this.tabItems.get(index);
    }

    @Override
    public final int getCount() {
        return tabItems != null ? tabItems.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.getTabItem(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TabViewHolder tabViewHolder;
        View tabMenuItem;
        // A recycled view is reused only if its tag holds a TabViewHolder; otherwise a new row is
        // inflated and its holder stored in the tag, so each row view is searched with
        // findViewById only once.
        if (convertView != null && convertView.getTag() instanceof TabViewHolder) {
            tabViewHolder = (TabViewHolder) convertView.getTag();
            tabMenuItem = convertView;
        } else {
            tabViewHolder = new TabViewHolder(this, (byte) 0);
            tabMenuItem = inflater.inflate(R.layout.ics_tab_menu, parent, false);
            tabViewHolder.nameView = (TextView) tabMenuItem.findViewById(R.id.tab_name);
            tabViewHolder.icon = (ImageView) tabMenuItem.findViewById(R.id.tab_logo);
            tabViewHolder.unreadView = (TextView) tabMenuItem.findViewById(R.id.unread_msg);
            tabMenuItem.setTag(tabViewHolder);
        }

        TabItem tab = tabItems.get(position);
        tabViewHolder.nameView.setText(tab.getDisplayName());

        // Every row is given its background and icon explicitly, because a recycled view may have
        // been drawn as the selected row; the selected row gets a theme-dependent highlight color
        // and the item's selected icon, and the others get the normal item background and icon.
        if (selectedIndex == position) {
            int selectedBgRes = ThemeUtils.selectObjectByTheme(context, R.color.ics_menu_selected_light, R.color.ics_menu_selected_dark);
            tabMenuItem.setBackgroundResource(selectedBgRes);
            tabViewHolder.icon.setImageResource(tab.getIconSelected());
        } else {
            int selectedColor = StringUtils.getItemBackground(context);
            StringUtils.setViewBackground(tabMenuItem, selectedColor);
            tabViewHolder.icon.setImageResource(tab.getIconRes());
        }
        return tabMenuItem;
    }

}
