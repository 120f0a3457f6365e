/*
 * Shows a paged list of the files a user attached on one forum, fetched from the account service,
 * and downloads one when it is tapped. onActivityCreated sets up the adapter, which shares the
 * attachments list with this fragment, and a scroll listener, then asks for the first page. Each
 * load appends one page and updates page, hasMore and the empty text. The loading flag is set
 * before a request and cleared when its answer arrives, so scroll events cannot start a second
 * request while one is pending.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.util.DownloadCallback;
import com.syledor.tapatalkpro.util.ForumDownloader;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The files (not photos) a user attached to posts on a forum (arguments tapatalk_forum_id and
 * userid), 30 a page from the account service ("/api/user/attachments" with fid=, uid=, page=,
 * per_page=, answering data.attachments [{url, name, size, created}]). Scrolling to the end loads
 * the next page; a tap downloads the file through the system download manager.
 */
public class AttachmentListFragment extends Fragment implements AttachmentClickListener {

    /**
     * Page size sent as per_page. An answer with fewer items than this is taken as the last page.
     */
    static final int PER_PAGE = 30;

    AttachmentAdapter adapter;
    final List<MyAttachmentBean> attachments = new ArrayList<MyAttachmentBean>();
    RecyclerView recyclerView;
    TextView emptyView;
    int forumId;
    String userId;
    /**
     * Number of pages loaded so far. Each request asks for page + 1, so the first one asks for
     * page 1.
     */
    int page;
    boolean loading;
    /**
     * Cleared when an answer brings fewer than PER_PAGE items. A failed answer brings none, so it
     * also stops further loads.
     */
    boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the forum id is 0 and the user id is null. The request then sends
        // fid=0 and an empty uid.
        forumId = getArguments() == null ? 0 : getArguments().getInt("tapatalk_forum_id");
        userId = getArguments() == null ? null : getArguments().getString("userid");
        FrameLayout frame = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText(R.string.loading);
        frame.addView(recyclerView);
        // Added after the list so it is drawn over it. It reads Loading until the first answer
        // sets its text and visibility.
        frame.addView(emptyView);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AttachmentAdapter(getActivity(), attachments, this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_attachments);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads the next page once the last visible row is within two of the end: with 30
                // items, the load starts when row 28 shows. loading and hasMore keep this from
                // firing while a request is out or after the last page.
                if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    adapter.addLoadingMore();
                    load();
                }
            }
        });
        // The first page is requested without the loading-more row, since the empty view already
        // shows Loading.
        load();
    }

    /** Loads the next page. */
    void load() {
        loading = true;
        String url = ForumRequestBuilder.build(getActivity(), ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/attachments")
                + "&fid=" + forumId + "&uid=" + android.net.Uri.encode(userId == null ? "" : userId)
                + "&page=" + (page + 1) + "&per_page=" + PER_PAGE;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // An answer that arrives after the fragment has left its activity is dropped.
                // loading then stays true, so this instance asks for no further page.
                if (getActivity() == null || adapter == null) {
                    return;
                }
                loading = false;
                adapter.removeLoadingMore();
                // Only an answer whose result is true counts, and its data object holds the
                // attachments array. Any other answer leaves data null.
                JSONObject data = obj instanceof JSONObject && ((JSONObject) obj).optBoolean("result", false)
                        ? ((JSONObject) obj).optJSONObject("data") : null;
                JSONArray list = data == null ? null : data.optJSONArray("attachments");
                int count = list == null ? 0 : list.length();
                for (int i = 0; i < count; i++) {
                    JSONObject json = list.optJSONObject(i);
                    if (json != null) {
                        MyAttachmentBean bean = new MyAttachmentBean();
                        bean.setDirectory(json.optString("url"));
                        bean.setOriginalName(json.optString("name"));
                        bean.setFileSize(json.optLong("size"));
                        bean.setCreateAt(json.optLong("created"));
                        attachments.add(bean);
                    }
                }
                // page advances only on success, so after a failure the next request asks for the
                // same page number again.
                page += data == null ? 0 : 1;
                hasMore = count >= PER_PAGE;
                // After a failed answer, the text is the server's result_text if it sent JSON, and
                // the network error otherwise. After a successful one it reads no attachments,
                // which shows only while the list is empty.
                emptyView.setText(data == null && obj instanceof JSONObject ? ((JSONObject) obj).optString("result_text")
                        : getString(data == null ? R.string.network_error : R.string.no_attachments));
                emptyView.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(final MyAttachmentBean bean) {
        // The application context outlives this fragment, so the toast can still show when the
        // download ends after the user has left the screen.
        final android.content.Context context = getActivity().getApplicationContext();
        new ForumDownloader(context).startDownload(bean.getDirectory(), bean.getOriginalName(), null,
                ForumStatusCache.getInstance().getStatus(forumId), new DownloadCallback() {
                    @Override
                    public void onDownloadComplete() {
                        Toast.makeText(context, bean.getOriginalName() + ": " + context.getString(R.string.download_successful), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
