/*
 * Shows a list of attachment beans in a RecyclerView. Each bean becomes a row with a type icon,
 * its name, and a line with its date and size, and the list can end in one loading row. The
 * loading row is an ordinary bean whose directory is the marker "default_type_loading_more".
 * getItemViewType maps that bean to type 0 and every other bean to type 1, and onCreateViewHolder
 * and onBindViewHolder both branch on that number. The constructor keeps the caller's list object
 * itself, so adding or removing the marker also changes the caller's list.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class AttachmentAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; the row count and positions come straight from this list, so it must
     * be non-null when the RecyclerView asks for its size.
     */
    private List<MyAttachmentBean> attachments;

    AttachmentClickListener listener;

    private LayoutInflater inflater;
    private Context context;

    public AttachmentAdapter(Context context, List<MyAttachmentBean> attachments, AttachmentClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.attachments = attachments;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addLoadingMore() {
        // Appends the marker only when the list is non-empty and its last bean is not already the
        // marker, so repeated calls leave at most one loading row at the end; an empty list gets
        // none.
        if (attachments != null && attachments.size() > 0 && !attachments.get(attachments.size() - 1).getDirectory().equals("default_type_loading_more")) {
            MyAttachmentBean bean = new MyAttachmentBean();
            bean.setDirectory("default_type_loading_more");
            attachments.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the last bean only if it is the marker. It does not call notifyDataSetChanged, so the
     * caller must refresh the view afterwards.
     */
    public void removeLoadingMore() {
        if (attachments != null && attachments.size() > 0 && attachments.get(attachments.size() - 1).getDirectory().equals("default_type_loading_more")) {
            attachments.remove(attachments.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null directory gives type 1, since equals is called on the constant.
        String dir = attachments.get(position).getDirectory();
        if ("default_type_loading_more".equals(dir)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            AttachmentViewHolder holder = (AttachmentViewHolder) viewHolder;
            final MyAttachmentBean bean = attachments.get(position);
            // The shared row layout has an arrow, which is hidden for every attachment.
            holder.arrowView.setVisibility(View.GONE);
            if (bean != null) {
                holder.nameView.setText(bean.getOriginalName());
                ImageView iconView = holder.iconView;
                // The category string comes from the original file name; "nuknow" and any unlisted
                // category both get the unknown icon.
                switch (MyAttachmentBean.getAttachType(bean.getOriginalName())) {
                    case "nuknow":
                        iconView.setImageResource(R.drawable.icon_unknown);
                        break;
                    case "image":
                        iconView.setImageResource(R.drawable.icon_image);
                        break;
                    case "doc":
                        iconView.setImageResource(R.drawable.icon_doc);
                        break;
                    case "txt":
                        iconView.setImageResource(R.drawable.icon_txt);
                        break;
                    case "pdf":
                        iconView.setImageResource(R.drawable.icon_pdf);
                        break;
                    case "xml":
                        iconView.setImageResource(R.drawable.icon_xml);
                        break;
                    case "zip":
                        iconView.setImageResource(R.drawable.icon_zip);
                        break;
                    case "dropbox":
                        iconView.setImageResource(R.drawable.icon_dropbox);
                        break;
                    default:
                        iconView.setImageResource(R.drawable.icon_unknown);
                        break;
                }
                TtfTypeTextView textView = holder.urlView;
                long createAt = bean.getCreateAt();
                long fileSize = bean.getFileSize();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                // createAt is in seconds and Date takes milliseconds, so a value of 1 becomes
                // 1000.
                Date date = new Date(createAt * 1000);
                SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                format.applyPattern("yyyy-MM-dd");
                // Shown as the yyyy-MM-dd date, one space, then the file size as formatted by
                // StringUtils.
                textView.setText(format.format(date) + " " + StringUtils.formatFileSize(fileSize));
            }
            // The listener is set even when bean is null, and in that case a tap passes null on.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(bean);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0, the loading marker, gets the loading-more layout and a holder that binds
        // nothing.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.layout_forum_item, viewGroup, false);
            holder = new AttachmentViewHolder(this, view);
        } else {
            View view = inflater.inflate(R.layout.recycler_loading_more, viewGroup, false);
            holder = new LoadMoreViewHolder(this, view);
        }
        return holder;
    }

}
