/*
 * Holds the category header row, whose name text and click that opens the category screen are set
 * by BlogListAdapter2.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class CategoryViewHolder extends RecyclerView.ViewHolder
{
  final BlogListAdapter2 adapter;
  public TextView nameView;
  public ImageView selectView;
  /**
   * Shadows the base class's itemView and is set to the same row view.
   */
  public View itemView;
  
  public CategoryViewHolder(BlogListAdapter2 adapter, View view)
  {
    super(view);
    this.adapter = adapter;
    itemView = view;
    nameView = ((TextView)view.findViewById(R.id.blog_category_name));
    selectView = ((ImageView)view.findViewById(R.id.blog_category_select));
  }
}
