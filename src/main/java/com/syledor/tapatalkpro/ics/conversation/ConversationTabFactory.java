/*
 * Shows the forum's conversations in a two-line list and keeps it in step with the server.
 * onCreateView reads the forum session from the arguments and builds the list and its empty view.
 * load asks the engine for the conversations and, on success, replaces the conversations list that
 * both the adapter and the click handler read. load runs when the activity is created, whenever
 * the tab becomes visible and after any result returns. The empty view also serves as the status
 * line, showing an error text after a failed load.
 */
package com.syledor.tapatalkpro.ics.conversation;

import com.syledor.tools.net.ValueConverter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forum home's "Message" tab (1093) on forums with conversations: the signed-in user's
 * conversations, newest first (engine get_conversations [0, 49]), unread ones marked. A tap opens
 * the conversation; the list reloads whenever the tab is shown again or a new message was written
 * (requests 53 and 58 come back here).
 */
public class ConversationTabFactory extends ForumTab {

    /**
     * Each entry is one conversation map from the engine answer, read by the keys conv_id,
     * conv_subject, short_content and new_post.
     */
    private final ArrayList<HashMap> conversations = new ArrayList<>();
    private ForumStatus forumStatus;
    private BaseAdapter adapter;
    private TextView emptyView;

    public static ConversationTabFactory newInstance(ForumStatus forumStatus) {
        ConversationTabFactory tab = new ConversationTabFactory();
        Bundle args = new Bundle();
        args.putSerializable("forumstatus", forumStatus);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forumStatus = getArguments() == null ? null : (ForumStatus) getArguments().getSerializable("forumstatus");
        android.widget.FrameLayout frame = new android.widget.FrameLayout(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        // 16 dp in pixels from the display density, for example 32 px at density 2.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        frame.addView(listView);
        frame.addView(emptyView);
        // The list hides itself and shows this view while the adapter is empty, which covers both
        // the first load and an empty answer.
        listView.setEmptyView(emptyView);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                HashMap item = conversations.get(position);
                // A dot goes before the subject only when new_post is Boolean.TRUE; any other
                // value, including a missing key, shows the bare subject.
                String subject = text(item.get("conv_subject"));
                ((TextView) row.findViewById(android.R.id.text1)).setText(Boolean.TRUE.equals(item.get("new_post")) ? "● " + subject : subject);
                ((TextView) row.findViewById(android.R.id.text2)).setText(text(item.get("short_content")));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap item = conversations.get(position);
                // Cleared locally before opening, so the unread dot is gone on return even before
                // the next load.
                item.put("new_post", Boolean.FALSE);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(getActivity(), TkConversationActivity.class);
                intent.putExtra("conv_id", text(item.get("conv_id")));
                intent.putExtra("tapatalk_forum_id", forumStatus.getId());
                intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
                startActivity(intent);
            }
        });
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
    }

    @Override
    public void onVisibilityUpdate(boolean visible) {
        // adapter is set only in onCreateView, so this skips reloads for a tab whose view was
        // never built.
        if (visible && adapter != null) {
            load();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every returning result, whatever the request or result code.
        load();
    }

    private void load() {
        if (forumStatus == null || getActivity() == null) {
            return;
        }
        ArrayList<Object> params = new ArrayList<>();
        params.add(0);
        params.add(49);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // The answer can arrive after the view was torn down or the tab was released; then
                // nothing is touched.
                if (emptyView == null || isReleased()) {
                    return;
                }
                Object answer = response == null ? null : response.getResponse();
                // A failure is any of: no response, an unsuccessful response, an answer that is
                // not a map, or a map whose result is Boolean.FALSE. In each case the old list is
                // kept.
                if (response == null || !response.isSuccess() || !(answer instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) answer).get("result"))) {
                    // Message choice: the server's result_text, else the response's error message,
                    // else the generic network error text.
                    String message = answer instanceof HashMap ? text(((HashMap) answer).get("result_text")) : "";
                    if (message.length() == 0 && response != null && !StringUtils.isEmpty(response.getErrorMessage())) {
                        message = response.getErrorMessage();
                    }
                    emptyView.setText(message.length() == 0 ? getString(R.string.network_error) : message);
                    return;
                }
                conversations.clear();
                Object list = ((HashMap) answer).get("list");
                // Only an array list is read, and entries that are not maps are skipped. Any other
                // shape yields an empty list.
                if (list instanceof Object[]) {
                    for (Object item : (Object[]) list) {
                        if (item instanceof HashMap) {
                            conversations.add((HashMap) item);
                        }
                    }
                }
                // Resets the empty view text so an earlier error does not stay shown over a
                // successful but empty list.
                emptyView.setText(R.string.home_tab_empty);
                adapter.notifyDataSetChanged();
            }
        }, forumStatus, getActivity()).call("get_conversations", params);
    }

    static String text(Object value) {
        return ValueConverter.asString(value);
    }
}
