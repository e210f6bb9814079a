/*
 * List adapter for TagListActivity that shows tags with a check mark and, for admins, a delete
 * panel. Selection lives in mCheckStateMap, which the activity passes in and which this adapter
 * changes in place. A row is checked exactly when the tag's id, as a string, is a key in the map.
 * Tapping the left part of a row toggles that entry. Tapping the right panel calls deleteLabel,
 * which posts the id to the server and then asks the activity to reload.
 */
package com.welvivia.task.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.base.model.Tag;
import com.welvivia.task.activity.TagListActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Tag> tags = new ArrayList<Tag>();
    private TagListActivity mActivity;
    /**
     * Keyed by String.valueOf(tag id) with the Tag as value; shared with the activity, so its
     * contents are the current selection.
     */
    private HashMap<String, Tag> mCheckStateMap;

    /**
     * Keeps the given list and map by reference; changes made here to the map are visible to the
     * activity.
     */
    public TagSelectAdapter(TagListActivity activity, HashMap<String, Tag> CheckStateMap, List<Tag> tags) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.tags = tags;
        mCheckStateMap = CheckStateMap;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Replaces the backing list and redraws at once.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    public int getCount() {
        return tags.size();
    }

    public Tag getItem(int position) {
        return tags.get(position);
    }

    public long getItemId(int position) {
        // Row position is used as the id, so ids are not stable across setTags.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Tag tag = getItem(position);
        final ViewHolder holder;
        // Inflates a row only when none is recycled and caches its views in a ViewHolder via
        // setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_select_multi_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.select_name);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.select_image);
            holder.mLeftLL = (LinearLayout) convertView.findViewById(R.id.left_ll);
            holder.mRightLL = (LinearLayout) convertView.findViewById(R.id.right_ll);
            holder.mDelete = (TextView) convertView.findViewById(R.id.delete);
            holder.mHSView = (HorizontalScrollView) convertView.findViewById(R.id.hsView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mLeftLL.getLayoutParams();
        // Sets the left part to the full screen width, read from the activity's display metrics.
        lp.width = mActivity.dm.widthPixels;
        // Hidden on every bind because a recycled row may still be visible from an admin bind; it
        // is shown again only below.
        holder.mRightLL.setVisibility(View.GONE);
        holder.name.setText(tag.getName());
        // The check mark is set from the map on each bind, so recycled rows never show a stale
        // state.
        if (mCheckStateMap.containsKey(String.valueOf(tag.getId()))) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        // Final copy so the click listener can reach this row's views.
        final ViewHolder holder1 = holder;
        holder.mLeftLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the icon and the map entry together, so no notifyDataSetChanged is
                // needed after a tap.
                if (mCheckStateMap.containsKey(String.valueOf(tag.getId()))) {
                    holder1.checkImage.setVisibility(View.GONE);
                    mCheckStateMap.remove(String.valueOf(tag.getId()));
                } else {
                    holder1.checkImage.setVisibility(View.VISIBLE);
                    mCheckStateMap.put(String.valueOf(tag.getId()), tag);
                }
            }
        });

        // Only a logged-in employee whose role code is exactly "ADMIN" sees the delete panel.
        if ("ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
            holder.mRightLL.setVisibility(View.VISIBLE);
        }

        // Scrolls a recycled row back to the start so it does not appear swiped open.
        if (holder.mHSView.getScrollX() != 0) {
            holder.mHSView.scrollTo(0, 0);
        }
        holder.mRightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLabel(tag.getId().toString());
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private ImageView checkImage;
        private LinearLayout mLeftLL;
        private LinearLayout mRightLL;
        private TextView mDelete;

        private HorizontalScrollView mHSView;
    }

    /**
     * Sends a delete request for one tag id. On a parsed reply it shows either a success toast or
     * the server's error code as the toast text, and in both cases reloads through the activity's
     * onRefresh. A parse exception shows a network toast without reloading. A transport failure
     * does nothing.
     */
    private void deleteLabel(String id) {
        RequestParams requestParams = new RequestParams("id", id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.labelDelete(requestParams, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(responseString, BaseInfo.class);
                    if (baseInfo.getErrorCode() == null) {
                        mActivity.showToast("删除成功！");
                    } else {
                        mActivity.showToast(baseInfo.errorCode);
                    }
                    mActivity.onRefresh();
                } catch (Exception e) {
                    mActivity.showToast("网络异常！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }
}
