/*
 * Shows a three-column grid of the photos a user posted on one forum, paged from the account
 * service, and opens the gallery on a tap. onActivityCreated sets up the grid, its spacing and a
 * scroll listener, then loads the first page. Each answer appends to the photos list, which the
 * adapter shares, and updates page, hasMore and the empty text. The loading flag keeps a second
 * request from starting while one is pending. onPhotoClick turns the list into matching url and
 * thumbnail lists for the gallery.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.MyPhotoBean;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos a user posted on a forum (arguments tapatalk_forum_id and userid), three to a row,
 * 30 a page from the account service ("/api/user/photos" with fid=, uid=, page=, per_page=,
 * answering data.photos [{thumb_url, url}]). Scrolling near the end loads the next page; a tap
 * opens the photos in the gallery at the one tapped.
 */
public class PhotoGridFragment extends Fragment implements PhotoClickListener {

    /**
     * Page size sent as per_page. An answer with fewer items than this ends paging.
     */
    static final int PER_PAGE = 30;

    MyPhotosAdapter adapter;
    final List<MyPhotoBean> photos = new ArrayList<MyPhotoBean>();
    RecyclerView recyclerView;
    TextView emptyView;
    int forumId;
    String userId;
    /**
     * Number of pages loaded so far. Each request asks for page + 1.
     */
    int page;
    boolean loading;
    boolean hasMore = true;

    /**
     * Builds the same arguments, under the same keys, that MyActiveActivity passes when it creates
     * this page by class name.
     */
    public static PhotoGridFragment newInstance(int forumId, String userId) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putInt("tapatalk_forum_id", forumId);
        args.putString("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forumId = getArguments() == null ? 0 : getArguments().getInt("tapatalk_forum_id");
        userId = getArguments() == null ? null : getArguments().getString("userid");
        FrameLayout frame = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        // 16 dp of padding: at a density of 2.0 this is 32 pixels.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText(R.string.loading);
        frame.addView(recyclerView);
        frame.addView(emptyView);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MyPhotosAdapter(getActivity(), photos, this);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item of view type 1 takes the whole row of three cells. Every other item
                // takes one cell.
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // 2 dp of space between cells, converted to pixels by the screen density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, (int) (2 * getResources().getDisplayMetrics().density)));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Starts the next page once the last visible item is within four of the end: with
                // 30 photos, when item 26 shows. loading and hasMore keep it from firing while a
                // request is out or after the last page.
                if (!loading && hasMore && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 4) {
                    adapter.addLoadingMore();
                    load();
                }
            }
        });
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_photos);
        }
        load();
    }

    /** Loads the next page. */
    void load() {
        loading = true;
        String url = ForumRequestBuilder.build(getActivity(), ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/photos")
                + "&fid=" + forumId + "&uid=" + android.net.Uri.encode(userId == null ? "" : userId)
                + "&page=" + (page + 1) + "&per_page=" + PER_PAGE;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // An answer that arrives after the fragment has left its activity is dropped, and
                // loading then stays true.
                if (getActivity() == null || adapter == null) {
                    return;
                }
                loading = false;
                adapter.removeLoadingMore();
                JSONObject data = obj instanceof JSONObject && ((JSONObject) obj).optBoolean("result", false)
                        ? ((JSONObject) obj).optJSONObject("data") : null;
                // A failed answer ends paging and leaves page unchanged. The empty text shows the
                // server's result_text if it sent JSON, or the network error otherwise, and is
                // visible only when no photo is listed.
                if (data == null) {
                    hasMore = false;
                    emptyView.setText(obj instanceof JSONObject ? ((JSONObject) obj).optString("result_text") : getString(R.string.network_error));
                    emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                    return;
                }
                page++;
                JSONArray list = data.optJSONArray("photos");
                int count = list == null ? 0 : list.length();
                for (int i = 0; i < count; i++) {
                    JSONObject json = list.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    MyPhotoBean photo = new MyPhotoBean();
                    photo.setType("photo");
                    photo.setUrl(json.optString("url"));
                    // When an entry has no thumb_url, its full-size url is used as the thumbnail
                    // as well.
                    photo.setThumbUrl(json.optString("thumb_url", json.optString("url")));
                    photos.add(photo);
                }
                // A full page of 30 lets the next scroll ask for more. A shorter page is taken as
                // the last.
                hasMore = count >= PER_PAGE;
                emptyView.setText(R.string.no_photos);
                emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPhotoClick(MyPhotoBean bean) {
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> thumbs = new ArrayList<String>();
        int position = 0;
        for (MyPhotoBean photo : photos) {
            // Entries of the loading-more type are left out, so urls holds only photos and the
            // position counts only photos.
            if ("default_type_loading_more".equals(photo.getType())) {
                continue;
            }
            if (photo == bean) {
                // The index is taken before the add: with photos A, B and C and C tapped, urls is
                // A, B, C and position is 2. A bean that is not in the list leaves position at 0.
                position = urls.size();
            }
            urls.add(photo.getUrl());
            thumbs.add(photo.getThumbUrl());
        }
        Intent intent = new Intent(getActivity(), SyledorGalleryActivity.class);
        // urls and thumbs line up index by index, so the gallery can pair each photo with its
        // thumbnail.
        intent.putExtra("data", urls);
        intent.putExtra(SyledorGalleryActivity.EXTRA_THUMBS, thumbs);
        intent.putExtra("tapatalk_forum_id", forumId);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
