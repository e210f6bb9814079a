/*
 * Backs a chat-style ListView of messages between the logged-in employee and a robot, choosing an
 * outgoing or incoming row layout by comparing each message's employee id with BaseUrls.loginEmp.
 * getView fills a recycled row through the RobotHolder kept in its tag. It sets the sender name,
 * the timestamp via setSendData, the avatar and the message text, adding a tappable link prompt
 * when the message carries a URL. For messages with a JSON list it builds menu rows through
 * showRobotReply. A menu tap either starts an in-app screen looked up in robotActicity or opens a
 * detail URL, depending on the message type.
 */
package com.welvivia.robot.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.daily.activity.DailyActivity;
import com.welvivia.daily.activity.DailySelectActivity;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.leave.activity.LeaveActivity;
import com.welvivia.leave.activity.LeaveOperationListActivity;
import com.welvivia.me.activity.DailyLineActivity;
import com.welvivia.me.activity.SingInActivity;
import com.welvivia.me.activity.SystemSettingActivity;
import com.welvivia.payment.activity.PaymentDoActivity;
import com.welvivia.payment.activity.PaymentLookActivity;
import com.welvivia.point.activity.MyPointActivity;
import com.welvivia.ranking.activity.PraiseRankingActivity;
import com.welvivia.ranking.activity.RankingActivity;
import com.welvivia.ranking.activity.SignRankingActivity;
import com.welvivia.ranking.activity.ThreeStarsTaskRankingActivity;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.robot.model.RobotListBean;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class RobotAdapter extends BaseAdapter {

    /**
     * Backing list of messages in display order. The constructor and setmListDatas store the
     * caller's list by reference, so getView reads that same list.
     */
    private List<RobotBean> mListDatas = new ArrayList<RobotBean>();
    private LayoutInflater inflater;
    /**
     * Maps the content string of a type-0 reply menu entry to the activity that entry opens.
     * SignIn and SignOut both lead to SingInActivity. The map is static, so every adapter shares
     * it.
     */
    public static Map<String, Class> robotActicity = new HashMap<String, Class>() {
        {
            put("CreateTask", TaskAddActivity.class);
            put("CreateDailyReport", DailySelectActivity.class);
            put("ApproveDailyReport", DailyActivity.class);
            put("CreatePost", DailyShareActivity.class);
            put("MyPoint", MyPointActivity.class);
            put("RankingList", RankingActivity.class);
            put("SignIn", SingInActivity.class);
            put("SignOut", SingInActivity.class);
            put("CreateLeave", LeaveActivity.class);
            put("ApproveLeave", LeaveOperationListActivity.class);
            put("DailyReportLine", DailyLineActivity.class);
            put("ThreeStarsTaskRankingActivity", ThreeStarsTaskRankingActivity.class);
            put("SignRankingActivity", SignRankingActivity.class);
            put("PraiseRankingActivity", PraiseRankingActivity.class);
            put("SystemSettingActivity", SystemSettingActivity.class);
            put("PaymentDoActivity", PaymentDoActivity.class);
            put("PaymentLookActivity", PaymentLookActivity.class);
        }
    };

    /**
     * Swaps in a new message list by reference and calls notifyDataSetChanged, so the ListView
     * queries getCount and getView again.
     */
    public void setmListDatas(List<RobotBean> mList) {
        this.mListDatas = mList;
        this.notifyDataSetChanged();
    }

    public RobotActivity mRobotActivity;

    public FinalBitmap finalBitmap;

    /**
     * The hosting RobotActivity is the context for inflating rows, loading images, resolving
     * colours and starting screens.
     */
    public RobotAdapter(RobotActivity mRobotActivity, List<RobotBean> list) {
        this.mRobotActivity = mRobotActivity;
        this.inflater = LayoutInflater.from(mRobotActivity);
        this.finalBitmap = FinalBitmap.create(mRobotActivity);
        this.mListDatas = list;
    }

    @Override
    public int getItemViewType(int position) {
        RobotBean robotBean = getItem(position);
        // Type 0 is the logged-in employee's own message and type 1 any other sender, matching the
        // layout choice in getView. The ListView then hands back only a convertView of the same
        // kind.
        return BaseUrls.loginEmp.getId() == robotBean.getEmpId() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, one per row layout; this must stay in step with the values getItemViewType
        // returns.
        return 2;
    }

    @Override
    public int getCount() {
        // Reads the list size directly, so the list given to the constructor or setmListDatas must
        // not be null.
        return mListDatas.size();
    }

    @Override
    public RobotBean getItem(int position) {
        return mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RobotBean robotBean = getItem(position);
        // The fresh holder is kept only when a row is inflated; a recycled row replaces it with
        // the one stored in its tag.
        RobotHolder mRobotHolder = new RobotHolder();
        if (convertView == null || convertView.getTag() == null) {
            if (BaseUrls.loginEmp.getId() == robotBean.getEmpId()) {
                // The outgoing layout fills no creator name or reply container, so those holder
                // fields stay null for these rows and later steps check them before use.
                convertView = inflater.inflate(R.layout.adapter_robot_out, null);
            } else {
                convertView = inflater.inflate(R.layout.adapter_robot_in, null);
                mRobotHolder.topicCreatorName = (TextView) convertView.findViewById(R.id.creatorName);
                mRobotHolder.robotReplyLinearLayout = (LinearLayout) convertView.findViewById(R.id.robotReplyLinearLayout);
            }
            mRobotHolder.msg_text = (TextView) convertView.findViewById(R.id.msg_text);
            mRobotHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
            mRobotHolder.headImg = (RoundedCornerImageView) convertView.findViewById(R.id.headImg);
            convertView.setTag(mRobotHolder);
        } else {
            mRobotHolder = (RobotHolder) convertView.getTag();
        }

        // 名字
        if (mRobotHolder.topicCreatorName != null) {
            // Only incoming rows have a name view.
            mRobotHolder.topicCreatorName.setText(robotBean.getEmpName());
        }

        // 发送时间
        setSendData(position, robotBean, mRobotHolder);

        // 头像
        if (robotBean.getEmpHeadImg() == null) {
            // Without a head-image address the row shows the bundled robot icon.
            mRobotHolder.headImg.setImageResource(R.drawable.robot);
        } else {
            // FinalBitmap loads the avatar from the given address into the image view.
            finalBitmap.display(mRobotHolder.headImg, robotBean.getEmpHeadImg());
        }
        // 内容
        if (robotBean.getUrl() != null) {
            // s1 marks where the appended eight-character prompt starts, so the span from s1 to s1
            // + 8 colours exactly that prompt. For content of length 5, the full text has 13
            // characters and characters 5 through 12 turn blue.
            int s1 = robotBean.getContent().length();
            SpannableStringBuilder style = new SpannableStringBuilder(robotBean.getContent() + ",请点击打开页面");
            // SPAN_EXCLUSIVE_INCLUSIVE would also colour any text later inserted at the span's
            // end.
            style.setSpan(new ForegroundColorSpan(mRobotActivity.getResources().getColor(com.welvivia.android.R.color.blue)), s1, s1 + 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mRobotHolder.msg_text.setText(style);
            mRobotHolder.msg_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The system chooses the browser that opens the address.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(robotBean.getUrl()));
                    mRobotActivity.startActivity(it);
                }
            });

        } else {
            mRobotHolder.msg_text.setText(robotBean.getContent());
            // A recycled row may still carry a link row's tap action.
            mRobotHolder.msg_text.setOnClickListener(null);
            // setOnClickListener on a link row also made the view clickable, so that is switched
            // off here as well.
            mRobotHolder.msg_text.setClickable(false);
        }

        // 列表数据
        if (robotBean.getJsonlist() != null && !"".equals(robotBean.getJsonlist())) {
            // The reply container is shown only for rows whose jsonlist is a non-empty string.
            mRobotHolder.robotReplyLinearLayout.setVisibility(View.VISIBLE);

            try {
                // The JSON array is parsed into RobotListBean items on every getView call. A parse
                // error is caught and ignored, and the row keeps its message text.
                List<RobotListBean> list = JSON.parseArray(robotBean.getJsonlist(),
                        RobotListBean.class);
                showRobotReply(mRobotHolder, list, position, robotBean.getType());
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            if (mRobotHolder.robotReplyLinearLayout != null) {
                // Outgoing rows have no container, hence the null check.
                mRobotHolder.robotReplyLinearLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Shows the timestamp unless TimeUtils.isInOneMin reports this message and the one above it as
     * close in time. Positions 0 and 1 never compare, so they always show a time. Row 3, for
     * example, is compared with row 2.
     */
    private void setSendData(int position, RobotBean robotBean, RobotHolder mHolder) {
        boolean isInOneMin = false; // 大于1分钟
        if (position > 1) {
            RobotBean lastRobotBean = getItem(position - 1);
            if (lastRobotBean != null) {
                isInOneMin = TimeUtils.isInOneMin(lastRobotBean.getCreateDate(),
                        robotBean.getCreateDate());
            }

        }
        if (!isInOneMin) {
            mHolder.sendDate.setVisibility(View.VISIBLE);
            // createDate is parsed with the pattern yyyy-MM-dd HH:mm:ss, and the resulting time
            // goes to TimeUtils.formatDisplayTime for the visible text.
            mHolder.sendDate.setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(robotBean.getCreateDate(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss"));
        } else {
            mHolder.sendDate.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one menu row per RobotListBean inside the holder's reply container. The type picks
     * both the tap action and how title and content are shown. Types other than 0 and 1 get no tap
     * action and keep the layout's own texts.
     */
    private void showRobotReply(RobotHolder holder, List<RobotListBean> list, int position,
            final int type) {
        // Recycled rows still hold their old menu entries, so the container is emptied first;
        // otherwise entries would pile up as the list scrolls.
        holder.robotReplyLinearLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final RobotListBean b = list.get(i);
            // Inflating against the container with attachToRoot false gives the row the
            // container's layout params, while addView at the end attaches it.
            View view = LayoutInflater.from(mRobotActivity).inflate(
                    R.layout.view_robot_reply_menu, holder.robotReplyLinearLayout, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 opens the screen mapped from the entry's content in robotActicity.
                    // Type 1 opens the entry's detail URL with ACTION_VIEW.
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.setClass(mRobotActivity, robotActicity.get(b.content));
                        mRobotActivity.startActivity(intent);
                    } else if (1 == type) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(b.detailurl));
                        mRobotActivity.startActivity(it);
                    }
                }
            });

            LinearLayout msg_img_LinearLayout = (LinearLayout) view
                    .findViewById(R.id.msg_img_LinearLayout);
            TextView msg_name = (TextView) view.findViewById(R.id.msg_name);
            TextView msg_content = (TextView) view.findViewById(R.id.msg_content);
            RoundedCornerImageView msg_image = (RoundedCornerImageView) view
                    .findViewById(R.id.msg_image);
            if (type == 0) {
                msg_name.setVisibility(View.GONE);
                // A type 0 reply relies on the row above it, whose content is searched for in the
                // entry title and coloured blue when found. With previous content "rank" and title
                // "Show rank list", indexOf gives 5 and the length is 4, so characters 5 to 8 turn
                // blue.
                RobotBean lastRobotBean = getItem(position - 1);
                int s1 = b.title.indexOf(lastRobotBean.getContent());
                if (s1 == -1) {
                    msg_content.setText(b.title);

                } else {
                    int s2 = lastRobotBean.getContent().length();
                    SpannableStringBuilder style = new SpannableStringBuilder(b.title);
                    style.setSpan(new ForegroundColorSpan(mRobotActivity.getResources().getColor(
                            com.welvivia.android.R.color.blue)), s1, s1 + s2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    msg_content.setText(style);
                }

            } else if (1 == type) {
                // Type 1 shows the title as a separate name line above the content.
                msg_name.setVisibility(View.VISIBLE);
                msg_name.setText(b.title);
                msg_content.setText(b.content);
            }

            // The icon area is hidden unless the entry has a non-empty icon address.
            if (b.icon != null && !"".equals(b.icon)) {
                msg_img_LinearLayout.setVisibility(View.VISIBLE);
                finalBitmap.display(msg_image, b.icon);
            } else {
                msg_img_LinearLayout.setVisibility(View.GONE);
            }
            // Entries are attached in list order, so the menu follows the order of the JSON array.
            holder.robotReplyLinearLayout.addView(view);
        }
    }

    /**
     * Caches a row's child views in its tag so a recycled row skips the findViewById lookups.
     */
    class RobotHolder {
        TextView topicCreatorName;

        TextView sendDate;

        TextView msg_text;

        RoundedCornerImageView headImg;

        LinearLayout robotReplyLinearLayout;

    }

}
