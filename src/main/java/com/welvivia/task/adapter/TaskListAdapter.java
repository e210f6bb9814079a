/*
 * Binds each task in the activity's list to a row whose task panel fills the screen width inside a
 * horizontal scroller, so the action panels beside it stay hidden until the row is scrolled.
 * getView fills the row and wires its listeners. A long press opens an ActionSheet and stores the
 * row position in currentLongPosition, and onOtherButtonClick reads that position back when a
 * sheet button is chosen. Server calls go through TaskAPI and count a reply as successful when its
 * parsed BaseInfo has no error code; finish and restart then ask the activity to refresh, while
 * delete removes the task from the shared list in place. Pin state lives in InstantMessageDao, and
 * when toTop fails the code first stores the task's last fetched discussion entry as a local
 * message and then pins again.
 */
package com.welvivia.task.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.task.activity.TaskExpandActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Task;
import com.welvivia.task.model.TaskBase;
import com.welvivia.task.model.Topic;
import com.welvivia.task.model.TopicForServer;
import com.welvivia.task.model.TopicForServerResult;
import com.welvivia.todayTask.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as its own ActionSheet listener, so every sheet shown from a row reports back to
 * onOtherButtonClick and onDismiss.
 */
public class TaskListAdapter extends BaseAdapter implements ActionSheet.ActionSheetListener {

    private LayoutInflater inflater;
    /**
     * Same list object as activity.mListData, not a copy: entries the activity puts into it appear
     * here after notifyDataSetChanged, and delete removes entries from the activity's list as
     * well.
     */
    private ArrayList<TaskBase> mDatas;
    private TaskExpandActivity mActivity;

    /**
     * Used to load the responsible person's head image from its path into the row's image view.
     */
    private FinalBitmap finalBitmap;
    /**
     * Full timestamp pattern, used only for the finish date shown on completed tasks.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only pattern; formatting two instants with it and comparing the strings tells whether
     * they fall on the same calendar day, and calculateDay uses it to drop the time of day.
     */
    private SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Position of the row last long-pressed; written in onLongClick before the sheet is shown and
     * read in onOtherButtonClick, because the sheet callback only reports a button index.
     */
    private int currentLongPosition;
    /**
     * Local store queried for pin state (isTop, toTop, cancelTop) and used to save and delete
     * messages and attachments by task or topic id.
     */
    private InstantMessageDao messageDao;

    public TaskListAdapter(TaskExpandActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.finalBitmap = FinalBitmap.create(activity);
        this.mActivity = activity;
        this.mDatas = activity.mListData;
        messageDao = new InstantMessageDao(activity);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TaskBase getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the id of a task changes when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ChildViewHolder mViewHolder;
        // A recycled view without a holder in its tag is treated like a fresh one and inflated
        // again.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ChildViewHolder();

            convertView = inflater.inflate(R.layout.adapter_task_list, null);
            mViewHolder.chargeEmpHeadImg = (RoundedCornerImageView) convertView
                    .findViewById(R.id.chargeEmpHeadImg);

            // 任务名字
            mViewHolder.taskName = (TextView) convertView
                    .findViewById(R.id.taskName);

            // 项目
            mViewHolder.projectName = (TextView) convertView
                    .findViewById(R.id.projectName);

            // 日期
            mViewHolder.expiredDate = (TextView) convertView
                    .findViewById(R.id.expiredDate);

            // 描述
            mViewHolder.remark = (TextView) convertView
                    .findViewById(R.id.remark);

            // 参与人
            mViewHolder.participants = (TextView) convertView
                    .findViewById(R.id.participants);


            // 阶段
            mViewHolder.projectStage = (TextView) convertView
                    .findViewById(R.id.projectStage);

            // 讨论
            mViewHolder.topicCount = (TextView) convertView
                    .findViewById(R.id.topicCount);

            // 附件
            mViewHolder.fileCount = (TextView) convertView
                    .findViewById(R.id.fileCount);

            mViewHolder.status = (TextView) convertView
                    .findViewById(R.id.status);

            mViewHolder.statusLL = (LinearLayout) convertView
                    .findViewById(R.id.statusLL);

            mViewHolder.edit = (ImageView) convertView
                    .findViewById(R.id.edit);

            mViewHolder.mBottomLL = (LinearLayout) convertView
                    .findViewById(R.id.tasklist_bottom);

            mViewHolder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);

            mViewHolder.linearLayoutTASK = (LinearLayout) convertView.findViewById(R.id.kl);

            mViewHolder.attchment_LL = (LinearLayout) convertView.findViewById(R.id.attchment_LL);

            mViewHolder.task_topic_LL = (LinearLayout) convertView.findViewById(R.id.task_topic_LL);

            mViewHolder.delete_LL = (LinearLayout) convertView.findViewById(R.id.delete_LL);

            mViewHolder.complete_LL = (LinearLayout) convertView.findViewById(R.id.complete_LL);

            mViewHolder.btOne = (LinearLayout) convertView.findViewById(R.id.button1);

            mViewHolder.btTwo = (LinearLayout) convertView.findViewById(R.id.button2);

            mViewHolder.button1_text = (TextView) convertView.findViewById(R.id.button1_text);

            mViewHolder.comple_or_restar = (ImageView) convertView.findViewById(R.id.comple_or_restar);

            // The task panel is set to the screen width, so inside the HorizontalScrollView it
            // alone fills the visible area and the action panels next to it lie off-screen until
            // the row is scrolled.
            ViewGroup.LayoutParams lp = mViewHolder.linearLayoutTASK.getLayoutParams();
            lp.width = mActivity.dm.widthPixels;

            // Storing the holder lets later calls rebind the row without searching the layout
            // again.
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Everything below runs for both new and recycled rows, so each branch sets or clears the
        // views it touches; otherwise a recycled row would keep what was shown for the task
        // before.
        final TaskBase taskBase = getItem(position);

        finalBitmap.display(mViewHolder.chargeEmpHeadImg, taskBase.chargeHeadImg);
        mViewHolder.taskName.setText(taskBase.taskName);

        // Editing is offered only when the activity is editable and the status is not exactly
        // "Done"; any other status, including null, still shows the edit icon.
        if (mActivity.isEditAble && !"Done".equals(taskBase.status)) {
            mViewHolder.edit.setVisibility(View.VISIBLE);
            mViewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("taskId", taskBase.taskId);
                    i.setClass(mActivity, TaskAddActivity.class);
                    mActivity.startActivity(i);
                }
            });

            // Opens the same editor as the edit icon, with the extra flag isModifyTime set to
            // true.
            mViewHolder.statusLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("taskId", taskBase.taskId);
                    i.putExtra("isModifyTime", true);
                    i.setClass(mActivity, TaskAddActivity.class);
                    mActivity.startActivity(i);
                }
            });
        } else {
            mViewHolder.edit.setVisibility(View.GONE);
            // The listener and clickability are cleared because a recycled row may still carry the
            // listener of an editable task.
            mViewHolder.statusLL.setOnClickListener(null);
            mViewHolder.statusLL.setClickable(false);
        }

        // Button caption and icon follow finishDate: a task with a finish date offers restart,
        // otherwise complete, which matches the choice made in the btOne click handler.
        if (mActivity.isEditAble) {
            mViewHolder.complete_LL.setVisibility(View.VISIBLE);
            mViewHolder.delete_LL.setVisibility(View.VISIBLE);
            if (taskBase.finishDate != null) {
                mViewHolder.button1_text.setText("重启");
                mViewHolder.comple_or_restar.setImageResource(R.drawable.task_restar);
            } else {
                mViewHolder.button1_text.setText("完成");
                mViewHolder.comple_or_restar.setImageResource(R.drawable.task_pass);
            }

        } else {
            mViewHolder.complete_LL.setVisibility(View.GONE);
            mViewHolder.delete_LL.setVisibility(View.GONE);
        }

        // 日期与状态
        mViewHolder.status.setText("");
        // The status was blanked just above because a recycled row may hold another task's text. A
        // finish date takes priority over any expiry; otherwise the creation date is shown and the
        // expiry decides the status.
        if (taskBase.finishDate != null) {
            mViewHolder.expiredDate.setText(format.format(taskBase.finishDate));
            mViewHolder.status.setText("已完成");
            mViewHolder.status.setTextColor(mActivity.getResources().getColor(com.welvivia.android.R.color.blue));
        } else if (taskBase.createDate != null) {
            String expireDateStr = "创建于 " + TimeUtils.DATE_FORMAT_DATE.format(taskBase.createDate);
            mViewHolder.expiredDate.setText(expireDateStr);
            // Only the "Process" and "Delay" statuses (compared ignoring case) get a text; any
            // other status with an expiry leaves the status blank.
            if (taskBase.expireDate != null) {
                // The same-day test compares day strings, so an expiry at any hour of today shows
                // the due-today text in yellow.
                String today = formatDay.format(new Date());
                String expireDateToday = formatDay.format(taskBase.expireDate);
                if ("Process".equalsIgnoreCase(taskBase.getStatus())) {// 进行中
                    if (today.equalsIgnoreCase(expireDateToday)) {
                        mViewHolder.status.setText("今日到期");
                        mViewHolder.status.setTextColor(mActivity
                                .getResources()
                                .getColor(com.welvivia.android.R.color.yellow_task));
                    } else {
                        // Days from now until expiry, counted between midnights: now at 23:00 and
                        // expiry at 01:00 two days later gives 2, not the 1 a raw 26-hour gap
                        // would give.
                        int day = calculateDay(new Date().getTime(), taskBase.expireDate);

                        mViewHolder.status.setText(day + "日后到期");
                        mViewHolder.status.setTextColor(mActivity
                                .getResources()
                                .getColor(com.welvivia.android.R.color.gray));
                    }

                } else if ("Delay".equalsIgnoreCase(taskBase.getStatus())) {// 已过期
                    // The arguments are reversed compared with the Process case, so the count is
                    // the days since expiry and is positive for a past expiry.
                    int day = calculateDay(taskBase.expireDate, new Date().getTime());
                    mViewHolder.status.setText("已过期" + day + "日");
                    mViewHolder.status.setTextColor(mActivity
                            .getResources()
                            .getColor(com.welvivia.android.R.color.red));
                }
            } else {

                // With no finish date and no expiry, the "not set" string is shown in gray.
                mViewHolder.status.setText(mActivity.getString(R.string.hasnotSet));
                mViewHolder.status.setTextColor(mActivity
                        .getResources()
                        .getColor(com.welvivia.android.R.color.gray));
            }
        }


        // A null or empty remark hides the view; the other branch sets VISIBLE explicitly because
        // a recycled row may have hidden it.
        if (taskBase.remark == null || "".equals(taskBase.remark)) {
            mViewHolder.remark.setVisibility(View.GONE);
        } else {
            mViewHolder.remark.setVisibility(View.VISIBLE);
            mViewHolder.remark.setText(taskBase.remark);
        }

        if (taskBase.pEmpNames == null || taskBase.pEmpNames.size() == 0) {
            mViewHolder.participants.setText("");
        } else {
            // Each name gets a trailing separator and the last one is cut off: ["A", "B"] becomes
            // "A、B、" and then "A、B". The list is non-empty here, so there is always one separator
            // to remove.
            String names = "";
            for (String name : taskBase.pEmpNames) {
                names = names + name + "、";
            }
            names = names.substring(0, names.length() - 1);
            mViewHolder.participants.setText(names);
        }
        // 项目
        mViewHolder.projectName.setText(taskBase.projectName == null ? "" : taskBase.projectName);
        // 阶段
        mViewHolder.projectStage.setText(taskBase.projectStage == null ? "" : taskBase.projectStage.name);
        // 讨论
        mViewHolder.topicCount.setText("讨论（" + taskBase.topicCount + "）");
        // 附件
        mViewHolder.fileCount.setText("附件（" + taskBase.fileCount + "）");
        // 长按置顶等操作
        mViewHolder.linearLayoutTASK.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                currentLongPosition = position;
                // The activity theme is switched to the ActionSheet style before the sheet is
                // built.
                mActivity.setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
                boolean canModifyTask = false;
                String third = "";
                // Only in editable mode does the sheet get the complete/restart and delete
                // buttons; the third label follows finishDate the same way the row button does.
                if (mActivity.isEditAble) {
                    canModifyTask = true;
                    if (taskBase.getFinishDate() == null) {
                        third = "完成任务";
                    } else {
                        third = "重启任务";
                    }
                }
                String first;
                // A null or zero value from isTop means not pinned; onOtherButtonClick applies the
                // same test, so the label shown and the action taken agree.
                Long d = messageDao.isTop(taskBase.taskId);
                if (d == null || d == 0l) {
                    first = "置顶任务";
                } else {
                    first = "取消置顶";
                }
                // With editing allowed the buttons are index 0 pin, 1 complete/restart and 2
                // delete; otherwise only index 0 exists.
                if (canModifyTask) {
                    ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles(first, third, "删除任务")
                            .setCancelableOnTouchOutside(true).setListener(TaskListAdapter.this).show();
                } else {
                    ActionSheet
                            .createBuilder(mActivity, mActivity.getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles(first)
                            .setCancelableOnTouchOutside(true).setListener(TaskListAdapter.this).show();
                }
                // Returning true consumes the long press, so the panel's click listener does not
                // also open the discussion screen.
                return true;
            }
        });

        // Shades the bottom bar on finger down and restores white on release; returning false
        // leaves the touch unconsumed so normal click handling continues.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.findViewById(R.id.tasklist_bottom).setBackgroundColor(0xFFFAFAFA);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.findViewById(R.id.tasklist_bottom).setBackgroundColor(0xFFFFFFFF);
                }
                return false;
            }
        });


        // Tapping the task panel, the attachment counter or the discussion counter opens the same
        // discussion screen; the id is sent as a String here, while the edit intents above send
        // taskId unconverted.
        mViewHolder.linearLayoutTASK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("taskId", taskBase.getTaskId().toString());
                i.setClass(mActivity, TaskTopicActivity.class);
                mActivity.startActivity(i);
            }
        });

        mViewHolder.attchment_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("taskId", taskBase.getTaskId().toString());
                i.setClass(mActivity, TaskTopicActivity.class);
                mActivity.startActivity(i);
            }
        });

        mViewHolder.task_topic_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("taskId", taskBase.getTaskId().toString());
                i.setClass(mActivity, TaskTopicActivity.class);
                mActivity.startActivity(i);
            }
        });

        // Chooses by the task state captured at bind time: restart when it has a finish date,
        // otherwise finish; both reload the list on success.
        mViewHolder.btOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskBase.getFinishDate() != null) {
                    restart(taskBase.getTaskId());
                } else {
                    finish(taskBase.getTaskId());
                }
            }
        });

        // Delete always goes through the confirmation dialog first.
        mViewHolder.btTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTaskDialog(taskBase);
            }
        });


        // 稍后将横向滚动条滚到完成按钮宽度处，隐藏左侧操作按钮
        final ChildViewHolder holder = mViewHolder;
        // The Handler is created on the UI thread during getView, so dispatchMessage runs there as
        // well, where views may be scrolled; because dispatchMessage is overridden, any message it
        // receives triggers the scroll regardless of its what value.
        final Handler myHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                // Scrolling by the width of the completion panel hides exactly that panel and
                // leaves the task panel aligned with the screen; getWidth returns 0 until the row
                // has been laid out.
                int w = holder.complete_LL.getWidth();
                holder.hSView.scrollTo(w, 0);
            }
        };
        // A one-shot Timer delays the scroll by 10 ms so the row can be laid out first; its task
        // posts to the handler because the timer thread may not touch views, and then cancels the
        // timer so its thread ends. Each getView call creates its own timer.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
                timer.cancel();
            }
        };
        timer.schedule(task, 10);


        return convertView;
    }


    /**
     * Holds the views of one row so getView can rebind a recycled row without calling findViewById
     * again; one instance per inflated row, kept in the view's tag.
     */
    private class ChildViewHolder {
        ImageView chargeEmpHeadImg = null;//负责人头像
        TextView taskName = null;//任务名字
        TextView projectName = null;// 项目
        TextView participants = null;//参与员工
        TextView expiredDate = null;//到期日
        TextView remark = null;// 描述
        TextView projectStage = null;// 阶段
        TextView topicCount = null;// 讨论
        TextView fileCount = null;// 附件
        TextView status = null;// 状态
        LinearLayout statusLL = null;//状态布局
        ImageView edit = null;// 修改
        LinearLayout mBottomLL = null;//底部信息条

        /**
         * Scroller wrapping the task panel and the action panels; getView scrolls it to hide the
         * completion panel.
         */
        HorizontalScrollView hSView = null;

        /**
         * The task panel itself, sized to the screen width; it carries the click and long-press
         * listeners.
         */
        LinearLayout linearLayoutTASK = null;


        LinearLayout attchment_LL = null;
        LinearLayout task_topic_LL = null;
        LinearLayout delete_LL = null;
        /**
         * Completion panel; its width is the scroll offset used to hide it, and it is shown only
         * in editable mode together with delete_LL.
         */
        LinearLayout complete_LL = null;
        /**
         * btOne triggers finish or restart, btTwo the delete dialog.
         */
        LinearLayout btOne = null;
        LinearLayout btTwo = null;
        /**
         * Caption and icon of btOne, switched between complete and restart by finishDate.
         */
        TextView button1_text = null;
        ImageView comple_or_restar = null;

    }

    /**
     * 计算两个时间，相差几天；
     */
    private int calculateDay(long litter, long big) {
        // Both instants are formatted as day strings and parsed back, which yields midnight of
        // each day in the default time zone, so only calendar days count.
        String litterStr = formatDay.format(new Date(litter));
        String bigStr = formatDay.format(new Date(big));
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        try {
            cal1.setTime(formatDay.parse(litterStr));
            cal2.setTime(formatDay.parse(bigStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The quotient is truncated toward zero and is negative when litter falls on a later day
        // than big; e.g. 23:00 one day to 01:00 three days later gives 3 whole days, while the raw
        // 50-hour gap would give 2.
        long l = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        return new Long(l / (1000 * 60 * 60 * 24)).intValue();

    }

    //完成任务
    private void finish(long id) {
        // Sends the task id to the server's finish call; the response handler is bound to the
        // activity.
        RequestParams requestParams = new RequestParams("id", id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.finish(requestParams, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(content, BaseInfo.class);
                    // A null error code means success; the list is then reloaded through the
                    // activity rather than edited here, so the row picks up the new finish date.
                    // Otherwise the error code itself is shown as the message.
                    if (baseInfo.getErrorCode() == null) {
                        mActivity.showToast("完成任务，获得10积分！");
                        mActivity.onRefresh();
                    } else {
                        mActivity.showToast(baseInfo.errorCode);

                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the reply, including a null
                    // BaseInfo, shows the network-error message.
                    mActivity.showToast("网络异常！");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }

    //删除任务
    private void delete(final TaskBase taskBase) {
        // Unlike finish and restart, a successful delete updates the list in place instead of
        // refreshing.
        RequestParams requestParams = new RequestParams("id", taskBase.getTaskId());
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.delete(requestParams, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(content, BaseInfo.class);
                    if (baseInfo.getErrorCode() == null) {
                        mActivity.showToast("删除任务，扣除10积分！");
                        // Removes the local message record kept for this task id.
                        messageDao.deleteOneInstantMessage(taskBase.getTaskId());
                        // Removing from mDatas also removes the task from the activity's list,
                        // since both refer to the same object; removal matches the object rather
                        // than a position, and notifyDataSetChanged then redraws the rows.
                        mDatas.remove(taskBase);
                        notifyDataSetChanged();
                    } else if ("HasDailyReport".equals(baseInfo.getErrorCode())) {
                        mActivity.showToast("该任务已做日报提交，无法删除！");
                    } else {
                        mActivity.showToast(baseInfo.errorCode);
                    }


                } catch (Exception e) {
                    mActivity.showToast("网络异常！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }

    //重启任务
    private void restart(long id) {
        // Mirrors finish for the restart call: same success test, a message, then a refresh
        // through the activity.
        RequestParams requestParams = new RequestParams("id", id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.restart(requestParams, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(content, BaseInfo.class);
                    if (baseInfo.getErrorCode() == null) {
                        mActivity.showToast("成功重启任务，扣除10积分！");
                        mActivity.onRefresh();
                    } else {
                        mActivity.showToast(baseInfo.errorCode);
                    }
                } catch (Exception e) {
                    mActivity.showToast("网络异常！");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }

    /**
     * Nothing is done when the sheet is closed or cancelled.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The task comes from the position saved at long press; index counts only the other
        // buttons, never Cancel.
        TaskBase taskBase = getItem(currentLongPosition);
        Long taskId = taskBase.getTaskId();
        if (index == 0) {// 置顶
            // Toggle: a pinned task is unpinned; otherwise toTop is tried first, and only when it
            // returns false is the topic list fetched so a local message can be stored before
            // pinning.
            Long d = messageDao.isTop(taskId);
            if (d != null && d != 0l) {
                messageDao.cancelTop(taskId);
                mActivity.showToast("取消置顶成功！");
            } else if (messageDao.toTop(taskId)) {
                mActivity.showToast("置顶成功！");
            } else {
                getTopicList(taskBase);
            }
        } else if (index == 1) {
            if (taskBase.getFinishDate() != null) {
                restart(taskId);
            } else {
                finish(taskId);
            }
        } else if (index == 2) {
            deleteTaskDialog(taskBase);
        }
    }

    /**
     * Requests the first page of the task's discussion, turns the last entry of that page into a
     * local Topic, stores it as an instant message with the task's head image and name, and then
     * pins the task.
     */
    private void getTopicList(final TaskBase taskBase) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", "1");
        requestParams.put("id", "" + taskBase.taskId);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.getTopicList(requestParams, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                try {
                    TopicForServerResult topicForServerResult = JSON.parseObject(content, TopicForServerResult.class);
                    // A null result, an error code or an empty list all end in the message that
                    // the task has no discussion and cannot be pinned.
                    if (topicForServerResult != null && topicForServerResult.getErrorCode() == null &&
                            topicForServerResult.list != null && topicForServerResult.list.size() > 0) {
                        // The last element of the returned page is the one used.
                        TopicForServer tfs = topicForServerResult.list.get(topicForServerResult.list.size() - 1);
                        Topic topic = new Topic();
                        // An exception while copying fields, for example from a missing creator,
                        // lands in the catch below before anything is saved, so the task stays
                        // unpinned.
                        topic.setAuthorHeadImg(tfs.getCreator().getPath());
                        topic.setAuthorId(Long.valueOf(tfs.getCreator().getId()));
                        topic.setAuthorName(tfs.getCreator().getName());
                        topic.setContent(tfs.getContent());
                        topic.setCreateDate(Long.valueOf(tfs.getCreateDate()));
                        topic.setId(Long.valueOf(tfs.getId()));
                        // Location and voice data are copied only when present; the voice path
                        // reuses the entry's main path.
                        if (tfs.getLocation() != null) {
                            topic.setLabel(tfs.getLocation().getLabel());
                            topic.setLocationX(tfs.getLocation().getLocationX());
                            topic.setLocationY(tfs.getLocation().getLocationY());
                        }
                        topic.setMsgType(tfs.getMsgType());
                        if (tfs.getVoice() != null) {
                            topic.setRecognition(tfs.getVoice().getRecognition());
                            topic.setVoiceSeconds(Double.valueOf(tfs.getVoice().getVoiceSeconds()));
                            topic.setVoicePath(tfs.getPath());
                        }
                        // Both id and topicId take the server's entry id.
                        topic.setTopicId(Long.valueOf(tfs.getId()));
                        topic.setOriginlPath(tfs.getPath());
                        topic.setThumbnailPath(tfs.getSmallPath());

                        topic.setTask(new Task());
                        topic.setTaskId(taskBase.taskId);
                        // The picture name is the current time in milliseconds plus ".png", so
                        // each call produces a new name.
                        topic.setPicName(new Date().getTime() + ".png");
                        // Attachments already stored locally for this entry id are reused; only
                        // when none are found are the server attachments converted, saved one by
                        // one with the initial download status text, and attached.
                        List<Attachment> list = messageDao.getAttachments(tfs.getId());
                        if (list != null && list.size() > 0) {
                            topic.setAttachments(list);
                        } else {
                            if (tfs.getAttachments() != null) {
                                List<Attachment> attachments = new ArrayList<Attachment>();
                                for (TopicForServer.Attachment att : tfs.getAttachments()) {
                                    Attachment attachment = new Attachment();
                                    attachment.setAllPath(att.getAllPath());
                                    attachment.setDisplaySize(att.getDisplaySize());
                                    attachment.setFileName(att.getFileName());
                                    attachment.setFileType(att.getFileType());
                                    attachment.setFullPathAbbr(att.getFullPathAbbr());
                                    attachment.setFullPathOriginal(att.getFullPathOriginal());
                                    attachment.setId(att.getId());
                                    attachment.setIsPicture(att.getIsPicture());
                                    attachment.setUploadDate(att.getUploadDate());
                                    attachment.setUploadLocation(att.getUploadLocation());
                                    attachment.setTopicId(Long.valueOf(tfs.getId()));
                                    attachment.setDownLoadStatus("点击下载");
                                    messageDao.saveAttachment(attachment);
                                    attachments.add(attachment);
                                }
                                topic.setAttachments(attachments);
                            }
                        }
                        // The message is saved first and the task is pinned afterwards.
                        messageDao.saveInstantMessage(taskBase.chargeHeadImg, taskBase.taskName, topic);
                        messageDao.toTop(taskBase.taskId);
                        mActivity.showToast("置顶成功！");
                    } else {
                        mActivity.showToast("当前任务没有讨论，无法置顶！");
                    }
                } catch (Exception e) {
                    mActivity.showToast("网络异常！");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        }));
    }

    /**
     * The dialog is built on the activity's parent; only the positive button deletes, and the
     * negative one just closes the dialog.
     */
    private void deleteTaskDialog(final TaskBase taskBase) {
        new AlertDialog.Builder(mActivity.getParent())
                .setTitle("温馨提示")
                .setMessage("您确定要删除该任务？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(taskBase);
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }
}
