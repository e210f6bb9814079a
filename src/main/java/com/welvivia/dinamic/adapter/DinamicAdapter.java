/*
 * Binds a list of Dinamic posts to feed rows, filling each row's author, text, time, counts,
 * visibility range, praiser names, comments and attachment thumbnails. getView reuses rows through
 * a ViewHolder stored as the row tag. It then attaches listeners that hand work back to the owning
 * DinamicActivity: opening the detail screen, praising, loading more comments and opening the
 * comment dialog. Comment rows and attachment thumbnails are rebuilt on every bind by
 * initCommentsView and showAttachmentImg, after the recycled containers are cleared. The static
 * pageMap keeps the last comment page requested for each post id and is shared by every adapter
 * instance.
 */
package com.welvivia.dinamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.utils.pictureSwitching.PictureSwitchingActivity;
import com.welvivia.dinamic.activity.DinamicActivity;
import com.welvivia.dinamic.activity.DinamicCommentDialogActivity;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.dinamic.model.Praiser;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * @Package com.welvivia.dinamic.adapter
 * @Description: 动态adapter
 */
public class DinamicAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference; the activity changes it and then calls
     * notifyDataSetChanged to refresh the rows.
     */
    private List<Dinamic> mListDatas;
    private LayoutInflater inflater;
    public FinalBitmap finalBitmap;
    private DinamicActivity mActivity;
    /**
     * Maps a post id to the last "more comments" page asked for; being static, it outlives this
     * adapter and is shared across instances.
     */
    public static Map<Long, Integer> pageMap = new HashMap<Long, Integer>();
    /**
     * Thumbnail view last created in showAttachmentImg; each attachment overwrites it, and
     * mHandler displays into it.
     */
    private ImageView img;
    private Context context;
    /**
     * Time in milliseconds of the last ACTION_DOWN on any row's content text; this one field is
     * shared by all rows.
     */
    private double time1;

    /**
     * Takes the activity both as the context and as the target for every row callback, and creates
     * the FinalBitmap loader used for avatars and thumbnails.
     */
    public DinamicAdapter(DinamicActivity activity, List<Dinamic> listDatas) {
        this.inflater = LayoutInflater.from(activity);
        finalBitmap = FinalBitmap.create(activity);
        mActivity = activity;
        this.mListDatas = listDatas;
        this.context = activity;
    }

    @Override
    public int getCount() {
        return mListDatas.size();
    }

    @Override
    public Dinamic getItem(int position) {
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row: inflate it, look up every child once into a
        // holder, and store the holder as the tag so recycled rows skip the lookups.
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.adapter_dinamic, null);
            holder = new ViewHolder();

            holder.comment_relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.comment_relativeLayout);
            holder.zan_relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.zan_relativeLayout);
            holder.all_relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.all_relativeLayout);
            holder.comment_LinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.comment_LinearLayout);
            holder.commentListLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.commentListLinearLayout);
            holder.commentAndPraiseLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.commentAndPraiseLinearLayout);
            holder.zanValueLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.zanValueLinearLayout);
            holder.img_view = convertView
                    .findViewById(R.id.img_view);

            holder.iconPath = (RoundedCornerImageView) convertView
                    .findViewById(R.id.chargeEmpHeadImg);
            holder.empName = (TextView) convertView
                    .findViewById(R.id.empName);
            holder.dinamicname = (TextView) convertView
                    .findViewById(R.id.dinamicname);
            holder.immediatelyTime = (TextView) convertView
                    .findViewById(R.id.immediatelyTime);
            holder.isTop = (TextView) convertView
                    .findViewById(R.id.isTop);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.comment);
            holder.zan = (TextView) convertView
                    .findViewById(R.id.zan);
            holder.zan_ImageView = (ImageView) convertView
                    .findViewById(R.id.zan_ImageView);
            holder.source = (TextView) convertView
                    .findViewById(R.id.source);
            holder.visible_range_LinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.visible_range_LinearLayout);
            holder.visible_range_value = (TextView) convertView
                    .findViewById(R.id.visible_range_value);
            holder.praiserName = (TextView) convertView
                    .findViewById(R.id.praiserName);
            holder.showMoreComment = (TextView) convertView
                    .findViewById(R.id.showMoreComment);
            holder.attchmentHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.attchmentHorizontalScrollView);
            holder.mGallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);
            holder.comment_relativeLayout.setTag(Integer.valueOf(position));
            holder.zan_relativeLayout.setTag(Integer.valueOf(position));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Dinamic d = getItem(position);

        // Every field below is rewritten on each bind, because a recycled row still shows the
        // previous post's values.
        if (d != null) {

            // The avatar is loaded by FinalBitmap from the creator's head image path.
            finalBitmap.display(holder.iconPath,
                    d.getCreator().getHeadImg());

            holder.empName.setText(d.getCreator().getName());
            holder.dinamicname.setText(d.getContent());

            // createDate is parsed with the pattern "yy-MM-dd HH:mm:ss", and the result is handed
            // to TimeUtils to produce the display text.
            String strDate=TimeUtils.formatDisplayTime(TimeUtils.getTime(d.getCreateDate(), new SimpleDateFormat("yy-MM-dd HH:mm:ss")), "yy-MM-dd HH:mm:ss");
            holder.immediatelyTime.setText(strDate);
            holder.source.setText("来自" + d.getSource());
            // A zero count shows only the label; otherwise the number is prefixed, so 3 comments
            // gives "3评论".
            holder.comment.setText(d.getCommentsCount() == 0 ? "评论"
                    : (d.getCommentsCount()) + "评论");
            holder.zan.setText(d.getPraisedCount() == 0 ? "赞"
                    : (d.getPraisedCount()) + "赞");
            // getIsTop is a Boolean that may be null; null is treated like false and hides the
            // marker.
            if (d.getIsTop() != null && d.getIsTop()) {
                holder.isTop.setVisibility(View.VISIBLE);
            } else {
                holder.isTop.setVisibility(View.GONE);
            }
            // The range line shows department names, project names, or both joined by "、". For
            // example, departments "A、B" with project "C" give "A、B、C", and when both are empty
            // the whole line is hidden.
            String depts = getDeptStringIds(d.getDepts());
            String projects = getProjectStringIds(d
                    .getProjects());
            if (("".equals(depts)) && ("".equals(projects))) {
                holder.visible_range_LinearLayout
                        .setVisibility(View.GONE);
            } else {
                holder.visible_range_LinearLayout
                        .setVisibility(View.VISIBLE);
                if ((!("".equals(depts)))
                        && (("".equals(projects)))) {
                    holder.visible_range_value.setText(depts);
                } else if ((("".equals(depts)))
                        && (!("".equals(projects)))) {
                    holder.visible_range_value
                            .setText(projects);
                } else {
                    holder.visible_range_value
                            .setText(depts + "、" + projects);
                }
            }
            if (d.getIsPraise()) {
                holder.zan_ImageView
                        .setImageResource(R.drawable.heart_solid);
            } else {
                holder.zan_ImageView.setImageResource(R.drawable.heart);
            }
            // The comment-and-praise block appears when at least one of the two lists is
            // non-empty.
            if ((d.getPraises() != null && d.getPraises()
                    .size() > 0)
                    || (d.getComments() != null && d.getComments()
                    .size() > 0)) {
                holder.commentAndPraiseLinearLayout
                        .setVisibility(View.VISIBLE);
            } else {
                holder.commentAndPraiseLinearLayout
                        .setVisibility(View.GONE);
            }
            if (d.getPraises() != null
                    && d.getPraises().size() > 0) {
                holder.zanValueLinearLayout
                        .setVisibility(View.VISIBLE);
                String praisers = packageData(d.getPraises());
                holder.praiserName.setText(praisers);
            } else {
                holder.zanValueLinearLayout
                        .setVisibility(View.GONE);
            }
            // Cleared first so a recycled row does not keep the previous post's comment views;
            // initCommentsView then appends fresh ones.
            holder.comment_LinearLayout.removeAllViews();
            if (d.getComments() != null
                    && d.getComments().size() > 0) {
                // Made visible here, but initCommentsView decides the final visibility from the
                // comment count and the post's flag.
                holder.showMoreComment
                        .setVisibility(View.VISIBLE);
                initCommentsView(holder.showMoreComment, holder.comment_LinearLayout, d, position);
            } else {
                holder.showMoreComment
                        .setVisibility(View.GONE);
            }
            // img_view is shown only when the post has both praises and comments.
            if (d.getPraises() != null
                    && d.getPraises().size() > 0
                    && d.getComments() != null
                    && d.getComments().size() > 0) {
                holder.img_view
                        .setVisibility(View.VISIBLE);
            } else {
                holder.img_view.setVisibility(View.GONE);
            }
            //设置附件列表
            if (d.getAttachments() != null && d.getAttachments().size() > 0) {
                holder.attchmentHorizontalScrollView.setVisibility(View.VISIBLE);
                showAttachmentImg(holder, d.getAttachments());
            } else {
                holder.attchmentHorizontalScrollView.setVisibility(View.GONE);
            }
            // 点击头像事件
            holder.iconPath
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the creator's id, as a string, to the activity's listByEmp.
                            mActivity.listByEmp(String.valueOf(d
                                    .getCreator().getId()));
                        }
                    });
            // Tapping anywhere in the row opens DinamicDetailActivity with the post id passed as
            // the string extra "postId".
            holder.all_relativeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.putExtra("postId", d.getPostId()
                                    .toString());
                            i.setClass(mActivity,
                                    DinamicDetailActivity.class);
                            mActivity.startActivity(i);
                            DinamicAdapter.this
                                    .notifyDataSetChanged();
                        }
                    });
            // 短按内容进入详情

            holder.dinamicname
                    .setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Tells a short tap from a long press or drag by timing DOWN to UP
                            // through the shared time1 field.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    Date d1 = new Date();
                                    time1 = (double) d1.getTime();
                                    break;
                                case MotionEvent.ACTION_UP:
                                    Date d2 = new Date();
                                    double time2 = (double) d2.getTime();
                                    // Only a touch released within 0.3 s opens the detail screen.
                                    // A release 250 ms after the press gives 0.25 and opens it;
                                    // 400 ms gives 0.4 and does not.
                                    if (((time2 - time1) / 1000.0) < 0.3) {
                                        Intent i = new Intent();
                                        i.putExtra("postId", d.getPostId().toString());
                                        i.setClass(mActivity, DinamicDetailActivity.class);
                                        mActivity.startActivity(i);
                                        notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the TextView's own
                            // touch handling still runs.
                            return false;
                        }
                    });

            // 点赞
            holder.zan_relativeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity performs the praise; the position tells it which row to
                            // update.
                            mActivity.zan(d.getPostId()
                                    .toString(), position);
                        }
                    });
            // 查看更多评论
            holder.showMoreComment
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The first tap for a post asks for page 2, and each later tap adds
                            // one, giving 3, 4 and so on. The new page number is stored before the
                            // request is made.
                            if (pageMap.get(d.getPostId()) == null) {
                                int page = 2;
                                pageMap.put(d.getPostId(), page);
                                mActivity.getMoreComments(String.valueOf(page), position);
                            } else {
                                pageMap.put(d.getPostId(), pageMap.get(d.getPostId()) + 1);
                                mActivity.getMoreComments(String.valueOf(pageMap.get(d.getPostId())), position);
                            }
                        }
                    });
            // 点击回复
            holder.comment_relativeLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Passes the post and its position; the dialog's result comes back to
                            // the activity under REQUESTCODE_DINAMIC_COMMENT.
                            intent.putExtra("dinamic", getItem(position));
                            intent.putExtra("position", position);
                            intent.setClass(mActivity,
                                    DinamicCommentDialogActivity.class);
                            mActivity.startActivityForResult(
                                    intent,
                                    mActivity.REQUESTCODE_DINAMIC_COMMENT);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Rebuilds the horizontal thumbnail strip for one post; getView calls it only when the
     * attachment list is non-empty.
     */
    private void showAttachmentImg(ViewHolder holder, final List<Attachment> list) {
        // Clears thumbnails left by the previous post bound to this recycled row.
        holder.mGallery.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Attachment attachment = list.get(i);
            // Copied into a final local so that the click listener opens the viewer at this
            // thumbnail's index.
            final int picturePosition = i;
            final String sPath=attachment.getFullPathAbbr();
            // The file name is the text after the last "/", so "a/b/c.jpg" gives "c.jpg". A path
            // with no "/" gives the whole path, because lastIndexOf returns -1 and adding one
            // starts at 0.
            final String sName= sPath.substring(sPath.lastIndexOf("/") + 1);
            View view = LayoutInflater.from(mActivity).inflate(R.layout.view_dinamic_attchment, holder.mGallery, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies into an ArrayList so the whole list can go into the Intent as a
                    // Serializable extra, together with the tapped index.
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.addAll(list);
                    Intent intent = new Intent();
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("picturePosition", picturePosition);
                    intent.setClass(mActivity, PictureSwitchingActivity.class);
                    mActivity.startActivity(intent);
                }
            });

            img = (ImageView) view.findViewById(R.id.attchmentImg);
            finalBitmap.display(img, attachment.getFullPathAbbr());

            boolean isNeedDownload = false;
            // Looks for a local copy by file name under the sdcard welvivia folder; when none
            // exists, FileUtil.downFile runs on a new thread so that binding is not blocked by the
            // download.
            File f = new File("//sdcard//welvivia//", sPath.substring(sPath.lastIndexOf("/") + 1));
            if (!f.exists()) {
                isNeedDownload = true;
            }
            if (isNeedDownload) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.downFile(sPath, sName);
                    }
                }).start();
            }

            holder.mGallery.addView(view);
        }

    }

    /**
     * Appends one row per comment to parentLL; tapping a row opens the comment dialog with that
     * comment as "reComment". It then sets the visibility of the "more comments" link. Callers
     * must clear parentLL first and pass a post whose comment list is not null.
     */
    public void initCommentsView(TextView showmorecomment, LinearLayout parentLL, final Dinamic d, final Integer position) {
        for (int i = 0; i < d.getComments().size(); i++) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.view_dinamic_comment, null);
            final Comment c = (Comment) d.getComments().get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("dinamic", d);
                    intent.putExtra("position", position);
                    intent.putExtra("reComment", c);
                    intent.setClass(mActivity,
                            DinamicCommentDialogActivity.class);
                    mActivity.startActivityForResult(
                            intent,
                            mActivity.REQUESTCODE_DINAMIC_COMMENT);
                }
            });
            // A reply reads "name回复name： content", and both names are colored blue.
            if (c.getReComment() != null) {
                int s1 = c.getCreator().getName().length();
                int s2 = c.getReComment().getCreator().getName().length();
                SpannableStringBuilder style = new SpannableStringBuilder(c.getCreator().getName() + "回复" + c.getReComment().getCreator().getName() + "： " + c.getConntent());
                style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)), 0, s1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The second name starts after the first name plus the two characters of "回复".
                // Names of length 2 and 3 therefore color the ranges [0,2) and [4,7).
                style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)), s1 + 2, s1 + 2 + s2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((android.widget.TextView) view.findViewById(R.id.comment_value)).setText(style);
            } else {
                int s1 = c.getCreator().getName().length();
                SpannableStringBuilder style = new SpannableStringBuilder(c.getCreator().getName() + "： " + c.getConntent());
                style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)), 0, s1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ((android.widget.TextView) view.findViewById(R.id.comment_value)).setText(style);
            }
            parentLL.addView(view);
        }
        // Fewer than five comments hides the link, so 4 hides it and 5 shows it. An explicit false
        // from getIsShowMoreComments hides it regardless, while null leaves the count rule in
        // force.
        if (d.getComments().size() < 5) {
            showmorecomment.setVisibility(View.GONE);
        } else {
            showmorecomment.setVisibility(View.VISIBLE);
        }
        if (d.getIsShowMoreComments() != null
                && !d.getIsShowMoreComments()) {
            showmorecomment.setVisibility(View.GONE);
        }
    }

    /**
     * Joins praiser names with "、" and adds no separator after the last one; a null or empty list
     * gives "".
     */
    private String packageData(List<Praiser> list) {
        StringBuffer praiserNames = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                praiserNames.append(list.get(i).getPraiser()
                        .getName());
                if(i<list.size()-1){
                    praiserNames.append("、");
                }
            }
        }
        return praiserNames.toString();
    }

    /**
     * Joins department names the same way; getView tests the "" result for null or empty input to
     * hide the range line.
     */
    private String getDeptStringIds(List<Dept> list) {
        StringBuffer stringNamesBuffer = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                stringNamesBuffer.append(list.get(i).getName());
                if (i < list.size() - 1) {
                    stringNamesBuffer.append("、");
                }
            }

        }
        return stringNamesBuffer.toString();
    }

    /**
     * Joins project names the same way, returning "" for a null or empty list.
     */
    private String getProjectStringIds(List<Project> list) {
        StringBuffer stringNamesBuffer = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                stringNamesBuffer.append(list.get(i).getName());
                if (i < list.size() - 1) {
                    stringNamesBuffer.append("、");
                }
            }

        }
        return stringNamesBuffer.toString();
    }

    /**
     * Displays the image at the path carried in msg.obj into img, the last thumbnail view created
     * by showAttachmentImg. Because dispatchMessage is overridden, no handleMessage or message
     * callback runs.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            String path = (String) msg.obj;
            finalBitmap.display(img, path);
        }
    };

    /**
     * Caches a row's child views so that a recycled row is rebound without repeating findViewById.
     */
    class ViewHolder {
        RoundedCornerImageView iconPath;
        TextView empName;
        TextView dinamicname;
        TextView immediatelyTime;
        TextView isTop;
        TextView comment;
        TextView zan;
        ImageView zan_ImageView;
        TextView source;
        TextView visible_range_value;
        TextView praiserName;
        TextView showMoreComment;
        LinearLayout mGallery;
        LinearLayout visible_range_LinearLayout;
        LinearLayout comment_LinearLayout;
        LinearLayout commentListLinearLayout;
        LinearLayout commentAndPraiseLinearLayout;
        LinearLayout zanValueLinearLayout;
        RelativeLayout comment_relativeLayout;
        RelativeLayout zan_relativeLayout;
        RelativeLayout all_relativeLayout;
        View img_view;
        HorizontalScrollView attchmentHorizontalScrollView;
    }
}
