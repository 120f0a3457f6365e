/*
 * Holds the views of one blog post card, looked up by id once in the constructor.
 * BlogListAdapter2.onBindViewHolder can then fill them and show or hide them for type 0 rows
 * without further lookups.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.view.NewTitleTextView;
import com.syledor.tapatalkpro.view.ShortContentView;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class BlogViewHolder extends RecyclerView.ViewHolder
{
  final BlogListAdapter2 adapter;
  public NewTitleTextView titleView;
  public ShortContentView contentView;
  public TtfTypeTextView timeView;
  public ImageView imageView;
  public CardView cardView;
  ImageView avatarView;
  TextView userNameView;
  ImageView moreView;
  TextView likeNumberView;
  TextView commentNumberView;
  
  /**
   * Each cast assumes the inflated blog layout has a view of that class under that id; an id not
   * found leaves its field null.
   */
  public BlogViewHolder(BlogListAdapter2 adapter, View view)
  {
    super(view);
    this.adapter = adapter;
    cardView = ((CardView)view.findViewById(R.id.cardview_layout));
    titleView = ((NewTitleTextView)view.findViewById(R.id.blog_topictitle));
    contentView = ((ShortContentView)view.findViewById(R.id.blogs_content));
    timeView = ((TtfTypeTextView)view.findViewById(R.id.time));
    imageView = ((ImageView)view.findViewById(R.id.content_imageview));
    avatarView = ((ImageView)view.findViewById(R.id.avatar));
    userNameView = ((TextView)view.findViewById(R.id.username));
    moreView = ((ImageView)view.findViewById(R.id.more));
    likeNumberView = ((TextView)view.findViewById(R.id.like_number));
    commentNumberView = ((TextView)view.findViewById(R.id.comment_number));
  }
}
