/*
 * Builds a reply bar by inflating its layout into this RelativeLayout and giving the expand icon,
 * the send icon and the bar background their light or dark theme drawables. A tap on the expand or
 * send icon goes to an optional OnConversationDetailReplyListener, together with the current text
 * of the input field. getEditText returns an empty string until the constructor has finished
 * wiring the views.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class ConversationDetailReplyView extends RelativeLayout implements
		View.OnClickListener {
	private boolean initialized = false;
	private EditText editContent;
	private RelativeLayout quickBar;
	private ImageView showAll, ivReply;
	private ProgressBar progressBar;

	private View rootView;
	private Context context;
	private LayoutInflater inflater;
	private OnConversationDetailReplyListener replyListener;

	/**
	 * Passes a default style of 0; this two-argument form is the one used when the view is
	 * inflated from XML.
	 */
	public ConversationDetailReplyView(Context cxt, AttributeSet attrs) {
		this(cxt, attrs, 0);
	}

	public ConversationDetailReplyView(Context cxt, AttributeSet attrs, int defaultStyle) {
		super(cxt, attrs, defaultStyle);
		this.context = cxt;
		if (!initialized) {
			inflater = (LayoutInflater)context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			// With this view as root, the inflated layout is attached directly and inflate returns
			// this view, so findViewById on rootView or on this view finds the same children.
			rootView = inflater.inflate(R.layout.conversationdetailreplyview, this);
			editContent = (EditText) rootView.findViewById(R.id.quickqeply);
			quickBar = (RelativeLayout) findViewById(R.id.quickbar);
			showAll = (ImageView) rootView.findViewById(R.id.sendimage_icon);
			showAll.setOnClickListener(this);
			ivReply = (ImageView) rootView.findViewById(R.id.reply);
			ivReply.setOnClickListener(this);
			progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
			showAll.setBackgroundResource(ThemeUtils.selectByTheme(context, R.drawable.menu_expand, R.drawable.menu_expand_dark));
			ivReply.setBackgroundResource(ThemeUtils.selectByTheme(context, R.drawable.menu_send, R.drawable.menu_send_dark));
			quickBar.setBackgroundResource(ThemeUtils.selectByTheme(context, R.drawable.thread_bottom_background, R.drawable.thread_bottom_background_dark));
			initialized = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two icons registered in the constructor send clicks here; while no listener is
		// set, a tap does nothing.
		switch (v.getId()) {

		case R.id.sendimage_icon:
			if (replyListener != null) replyListener.onReplyExpand(getEditText());
			break;

		case R.id.reply:
			if (replyListener != null) replyListener.onReplySend(getEditText());
			break;

		default:
			break;
		}
	}

	public EditText getEditContent() {
		return editContent;
	}

	/**
	 * Swapping the field changes what getEditText reads, but not the input shown in the layout.
	 */
	public void setEditContent(EditText editContent) {
		this.editContent = editContent;
	}

	public String getEditText() {
		String text = "";
		if (!initialized) {
			return text;
		}
		text = editContent.getText().toString();
		if (text == null) {
			text = "";
		}
		return text;
	}

	public ImageView getShowAll() {
		return showAll;
	}

	/**
	 * A view passed in here gets no click listener from this class, so taps on it never reach
	 * onClick.
	 */
	public void setShowAll(ImageView showAll) {
		this.showAll = showAll;
	}

	public ImageView getIvReply() {
		return ivReply;
	}

	public void setIvReply(ImageView ivReply) {
		this.ivReply = ivReply;
	}

	public OnConversationDetailReplyListener getOnConversationDetailReplyListener() {
		return replyListener;
	}

	public void setOnConversationDetailReplyListener(
			OnConversationDetailReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

}
