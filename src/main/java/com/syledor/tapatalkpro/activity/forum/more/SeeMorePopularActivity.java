package com.syledor.tapatalkpro.activity.forum.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.view.TopicCardBinder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "See more" of the popular discussions: the trending topics of the directory web service
 * (/api/search/trending?page=, 20 a page, the next page when the list is scrolled to its end), as
 * topic cards; a tap opens the topic.
 */
public class SeeMorePopularActivity extends BaseActivity {
    private final ArrayList<Object> topics = new ArrayList<Object>();
    private TopicCardBinder binder;
    private BaseAdapter adapter;
    private int page;
    private boolean loading;
    private boolean lastPage;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SeeMorePopularActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.threads_popular);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView listView = new ListView(this);
        setContentView(listView);
        binder = new TopicCardBinder(this, topics, null);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return topics.size();
            }

            @Override
            public Object getItem(int position) {
                return topics.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return binder.createOrBindView(convertView, parent, (Topic) topics.get(position), null);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicOpener.openTopic(SeeMorePopularActivity.this, (Topic) topics.get(position), "explore", "feed", TopicOpener.OPEN_UNREAD);
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    load();
                }
            }
        });
        load();
    }

    private void load() {
        if (loading || lastPage) {
            return;
        }
        loading = true;
        ServiceRequest.get(ForumRequestBuilder.build(this, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/trending") + "&page=" + (page + 1),
                new NetCallback() {
                    @Override
                    public void onResponse(Object obj) {
                        loading = false;
                        JSONObject data = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("data") : null;
                        JSONArray list = data == null ? null : data.optJSONArray("topics");
                        lastPage = list == null || list.length() == 0;
                        if (!lastPage) {
                            page++;
                        }
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject o = list.optJSONObject(i);
                            if (o == null) {
                                continue;
                            }
                            Topic topic = new Topic();
                            topic.setTapatalkForumId(o.optString("fid"));
                            topic.setId(o.optString("id"));
                            topic.setTitle(o.optString("title"));
                            topic.setForumId(o.optString("forum_id"));
                            topic.setForumName(o.optString("subforum_name"));
                            topic.setAuthorName(o.optString("author"));
                            topic.setDisplayUsername(o.optString("author"));
                            topic.setShortContent(o.optString("short_content"));
                            topic.setReplyCount(o.optInt("reply_count"));
                            topic.setTimeStamp(o.optLong("timestamp"));
                            topics.add(topic);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
