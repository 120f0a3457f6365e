/*
 * Holds the views of the forum sign-in card, looked up once by id in the constructor.
 * BlogListAdapter2 fills the forum name, description, follower count, icon, header background and
 * member-only note, and wires the log-in, register, follow and close buttons. It also hides the
 * sign and user-info layouts.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class SignInCardViewHolder extends RecyclerView.ViewHolder
{
  final BlogListAdapter2 adapter;
  public TtfTypeTextView forumNameView;
  public TtfTypeTextView descriptionView;
  public RelativeLayout logInButton;
  public RelativeLayout registerButton;
  public TtfTypeTextView followersView;
  public RoundedImageView iconView;
  public ImageView closeView;
  public TtfTypeTextView memberOnlyView;
  public ImageView bgImageView;
  public View contentLayout;
  /**
   * Shown only while the forum is not found locally; tapping it hides it and posts the follow
   * event.
   */
  public RelativeLayout followButton;
  public RoundedImageView signInAvatarView;
  public View userInfoLayout;
  public TtfTypeTextView signInUsernameView;
  public View signLayout;
  public RelativeLayout bottomDivider;
  
  /**
   * Each cast assumes the inflated sign-in card layout has a view of that class under that id; an
   * id not found leaves its field null.
   */
  public SignInCardViewHolder(BlogListAdapter2 adapter, View view)
  {
    super(view);
    this.adapter = adapter;
    contentLayout = view.findViewById(R.id.ll_content);
    iconView = ((RoundedImageView)view.findViewById(R.id.forum_icon));
    followersView = ((TtfTypeTextView)view.findViewById(R.id.forum_followers));
    closeView = ((ImageView)view.findViewById(R.id.card_close));
    forumNameView = ((TtfTypeTextView)view.findViewById(R.id.forum_name));
    descriptionView = ((TtfTypeTextView)view.findViewById(R.id.forum_description));
    logInButton = ((RelativeLayout)view.findViewById(R.id.log_in));
    registerButton = ((RelativeLayout)view.findViewById(R.id.register));
    memberOnlyView = ((TtfTypeTextView)view.findViewById(R.id.forum_member_only));
    bgImageView = ((ImageView)view.findViewById(R.id.iv_homebg));
    followButton = ((RelativeLayout)view.findViewById(R.id.rl_follow_btn));
    signInAvatarView = ((RoundedImageView)view.findViewById(R.id.sign_in_avatar));
    userInfoLayout = view.findViewById(R.id.rl_userinfo);
    signInUsernameView = ((TtfTypeTextView)view.findViewById(R.id.ttv_sign_username));
    signLayout = view.findViewById(R.id.ll_sign);
    bottomDivider = ((RelativeLayout)view.findViewById(R.id.bootom_divider));
  }
}
