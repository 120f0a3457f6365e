/*
 * A deprecated screen lets the user pick a target forum, topic or merge target from a list, with
 * the behaviour chosen by the hosting ModerateActivity's integer mode; any other BaseActivity host
 * gets a share-image flow instead. newInstance stores the forum status and topic, and onCreateView
 * inflates the list and the bottom action label. onActivityCreated then sets the title, wires the
 * label's click handler, builds the ForumListAdapter once and installs a load-more scroll
 * listener. Selection state lives in the adapter, and both the click handler and
 * onPrepareOptionsMenu read it. onPrepareOptionsMenu shows a sort toggle and rewrites the label
 * from the current selection.
 */
package com.syledor.tapatalkpro.forum.moderator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.moderator.adapter.ForumListAdapter;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.OnLoadMoreListener;
import com.syledor.tapatalkpro.view.SectionTitleListView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

@Deprecated
public final class ModerateFragment extends BaseFragment {
	/**
	 * Created once in onActivityCreated; it holds the selection state (selectedForumId,
	 * selectedForum, forumMap, forumStack) that the click handler, menu and back navigation read.
	 */
	public ForumListAdapter adapter = null;
	private View rootView = null;
	SectionTitleListView topicList;
	BaseActivity activity;
	private ForumStatus forumStatus;
	/**
	 * Chooses which sort item onPrepareOptionsMenu offers; items 1005 and 1006 flip it.
	 */
	private boolean sortedByName = false;
	public EditText searchInput = null;
	public LinearLayout noResultLayout = null;

	public ProgressDialog	progressDialog;
	public TextView			shareToView;
	/**
	 * Read only to title the action bar in mode 2.
	 */
	public Topic			topic;

	@Override
	public void onHiddenChanged (boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	/**
	 * The fields are set directly on the new instance. onSaveInstanceState writes forumStatus to
	 * the bundle and onActivityCreated reads it back, but topic is not written to the bundle.
	 */
	public static ModerateFragment newInstance(ForumStatus forumStatus, Topic topic) {
		ModerateFragment f = new ModerateFragment();
		f.forumStatus = forumStatus;
		f.topic = topic;
		return f;
	}


	public final void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the forum status comes from the key written in onSaveInstanceState.
		if (savedInstanceState != null) {
			forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
		}

		// The host must be a BaseActivity because the support action bar and showDialog are used
		// through it.
		activity = (BaseActivity) getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Mode picks the title: 0 select forum, 3 move post, 4 merge topic, 5 merge post, 2 the
		// topic's own title; other modes leave the title unchanged.
		if (activity instanceof ModerateActivity) {
			if (((ModerateActivity) activity).mode == 0) {
				actionBar.setTitle(activity.getResources().getString(R.string.create_topic_select_forum));
			} else if (((ModerateActivity) activity).mode == 3) {
				actionBar.setTitle(activity.getResources().getString(R.string.moderation_move_post));
			} else {
				if (((ModerateActivity) activity).mode == 4) {
					actionBar.setTitle(activity.getResources().getString(R.string.moderation_merge_topic));
				} else {
					if (((ModerateActivity) activity).mode == 5) {
						actionBar.setTitle(activity.getResources().getString(R.string.moderation_merge_post));
					} else if (((ModerateActivity) activity).mode == 2) {
						if (topic != null) {
							actionBar.setTitle(topic.getTitle());
						}
					}
				}
			}
		} else {
			actionBar.setTitle(activity.getResources().getString(R.string.share_image_title));
		}

		// shareToView is non-null here because onCreateView runs before onActivityCreated.
		shareToView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A null or empty selected id shows a toast and returns before the selection list
				// is touched.
				if (adapter.selectedForumId == null || adapter.selectedForumId.length() <= 0) {
					// no target forum has been chosen yet
					Toast.makeText(activity, activity.getString(R.string.move_target_missed_message), Toast.LENGTH_LONG).show();
					return;

				} else {
					if (activity instanceof ModerateActivity) {
						if (((ModerateActivity) activity).mode == 0) {
							// forumMap keys are "forumId|" plus the subforum id, so subforum id 12
							// is looked up as "forumId|12".
							adapter.selectForum((Subforum) adapter.forumMap.get("forumId|" + adapter.selectedForum.getSubforumId()));
						} else if (((ModerateActivity) activity).mode == 2) {
							// Dialog ids 80, 81 and 82 belong to modes 2, 3 and 6, and the
							// activity builds those dialogs.
							activity.showDialog(80);
						} else if (((ModerateActivity) activity).mode == 3) {
							activity.showDialog(81);
						} else if (((ModerateActivity) activity).mode == 6) {
							activity.showDialog(82);
						} else if (((ModerateActivity) activity).mode == 5) {
						}
					} else {
						// The instanceof check also fails for a missing key, so a null entry is
						// never cast and selected.
						if (adapter.forumMap.get("forumId|" + adapter.selectedForum.getSubforumId()) instanceof Subforum){
							adapter.selectForum((Subforum) adapter.forumMap.get("forumId|" + adapter.selectedForum.getSubforumId()));
						}
					}
				}
				// Whatever the mode, the looked-up entry is appended to the adapter's selection
				// list and the list view is refreshed.
				adapter.selectedForumList.add((Subforum) adapter.forumMap.get("forumId|" + adapter.selectedForum.getSubforumId()));
				adapter.updateSelection();
			}
		});


		// Building the adapter only when none exists keeps an existing adapter and its selection
		// state.
		if (adapter == null && forumStatus != null && topicList != null) {
			if (activity instanceof ModerateActivity && ((ModerateActivity) activity).mode == 4)
				topicList.setLoadingMoreEnabled(true);
			adapter = new ForumListAdapter(activity, topicList, forumStatus);
			if (activity instanceof ModerateActivity) {
				// Mode 4 lists topics without selection, mode 5 lists merge targets for the
				// activity's mergeTarget, and every other case lists forums.
				if (((ModerateActivity) activity).mode == 4) {
					adapter.setSelectable(false);
					adapter.loadTopics();
				} else if (((ModerateActivity) activity).mode == 5) {
					adapter.loadMergeTargets(((ModerateActivity) activity).mergeTarget);
				} else {
					adapter.loadForums();
				}
			} else {
				adapter.loadForums();
			}
		}

		topicList.setOnScrollListenerForOther(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(int firstVisibleItem, int visibleItemCount,
			                       int totalItemCount) {
				// Fires when the last row is visible: first 10 plus visible 5 equals total 15.
				// isLoadingMore stays true so that repeated scroll events don't start a second
				// load.
				if (((firstVisibleItem + visibleItemCount) == totalItemCount)
						&& adapter != null && !adapter.isLoadingMore) {
					if (adapter.topicLoader != null) {
						// A next page is requested only while the loader's page has not passed
						// totalPages.
						if (adapter.topicLoader.page <= adapter.topicLoader.totalPages) {
							topicList.setLoadingMoreEnabled(true);
							adapter.topicLoader.loadMore();
							adapter.isLoadingMore = true;
						}
					}
				}
			}
		});
		// Rebuilds the menu so onPrepareOptionsMenu sees the newly created adapter.
		activity.invalidateOptionsMenu();
	}

	public final boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up first walks back through the adapter's forum stack; only at the top level
				// does it finish and return the forum cookie as a result.
				if (adapter.forumStack != null && !adapter.forumStack.empty()) {
					adapter.goBack();
					activity.invalidateOptionsMenu();
				} else {
					Intent output = new Intent();
					output.putExtra("cookie",forumStatus.getCookie());
					activity.setResult(BaseActivity.RESULT_OK, output);
					activity.finish();
				}
				return true;
			// Ids 1005 and 1006 match the sort items added in onPrepareOptionsMenu; the menu is
			// refreshed so the opposite toggle appears.
			case 1005:
				sortedByName = true;
				adapter.setSortMode(1);
				getActivity().invalidateOptionsMenu();
				return true;
			case 1006:
				sortedByName = false;
				adapter.setSortMode(0);
				getActivity().invalidateOptionsMenu();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so no container layout params are applied.
		rootView = inflater.inflate(R.layout.forummainview, null);
		topicList = (SectionTitleListView) rootView.findViewById(R.id.topicmain);
		shareToView = (TextView) rootView.findViewById(R.id.share_to);
		noResultLayout = (LinearLayout) rootView.findViewById(R.id.no_result_lay);

		return rootView;
	}

	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing group NONE first stops the sort item from being added again on each prepare.
		menu.removeGroup(Menu.NONE);
		// Mode 4 shows topics, so no forum sort option is offered there.
		if (getActivity() instanceof ModerateActivity
				&& ((ModerateActivity) getActivity()).mode != 4) {
			if (!sortedByName) {
				menu.add(Menu.NONE, 1005, 1,
						getString(R.string.forum_radio_by_name))
						.setIcon(R.drawable.menu_forum_by_name_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				menu.add(Menu.NONE, 1006, 1,
						getString(R.string.forum_radio_by_category))
						.setIcon(R.drawable.menu_forum_by_category_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}

		// The label names the selected forum with a mode-specific prefix and is hidden when
		// nothing usable is selected.
		if (shareToView != null && adapter != null) {
			if (getActivity() instanceof ModerateActivity) {
				shareToView.setVisibility(View.VISIBLE);
				if (((ModerateActivity) getActivity()).mode == 0) {
					if (adapter.selectedForum != null) {
						shareToView.setText(getActivity().getResources().getString(R.string.post_to) + "\"" + adapter.selectedForum.getName() + "\"");
					} else {
						shareToView.setVisibility(View.GONE);
					}
				} else if (((ModerateActivity) getActivity()).mode == 4) {
					shareToView.setVisibility(View.GONE);
				} else if (((ModerateActivity) getActivity()).mode == 5) {
					shareToView.setVisibility(View.GONE);
				} else if (((ModerateActivity) getActivity()).mode == 2 || ((ModerateActivity) getActivity()).mode == 3) {
					if (adapter.selectedForum != null) {
						shareToView.setText(getActivity().getResources().getString(R.string.topic_move) + "\"" + adapter.selectedForum.getName() + "\"");
					} else {
						shareToView.setVisibility(View.GONE);
					}
				} else if (((ModerateActivity) getActivity()).mode == 6) {
					if (adapter.selectedForum != null) {
						shareToView.setText(getActivity().getResources().getString(R.string.topic_merge) + "\"" + adapter.selectedForum.getName() + "\"");
					} else {
						shareToView.setVisibility(View.GONE);
					}
				} else {
					// Any remaining mode shows the share label only if forums are loaded and the
					// selected forum is not sub-only.
					if (adapter != null) {
						if (adapter.forums.size() > 0) {
							if (adapter.selectedForum != null && !adapter.selectedForum.isSubOnly()) {
								shareToView.setText(getActivity().getResources().getString(R.string.share_image_buttom) + "\"" + adapter.selectedForum.getName() + "\"");
							} else {
								shareToView.setVisibility(View.GONE);
							}
						} else {
							shareToView.setVisibility(View.GONE);
						}
					} else {
						shareToView.setVisibility(View.GONE);
					}
				}
			} else {
				// A host other than ModerateActivity labels from the adapter's share target and
				// hides the label when that target is empty.
				if (StringUtils.isEmpty((CharSequence) adapter.getShareTarget())) {
					shareToView.setVisibility(View.GONE);
				} else {
					shareToView.setVisibility(View.VISIBLE);
					shareToView.setText(activity.getString(R.string.share_image_buttom) + adapter.getShareTarget());
				}
			}
		} else if (shareToView != null) {
			// Without an adapter there is no target, so the label stays hidden.
			if (adapter == null || StringUtils.isEmpty((CharSequence) adapter.getShareTarget())) {
				shareToView.setVisibility(View.GONE);
			} else {
				shareToView.setVisibility(View.VISIBLE);
				shareToView.setText(activity.getString(R.string.share_image_buttom) + adapter.getShareTarget());
			}
		}


	}


	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only forumStatus survives recreation; the adapter and selection are rebuilt.
		outState.putSerializable("forumstatus", forumStatus);
	}
}
