/*
 * Wires the activity's message box. The keyboard's send action sends the text and hides the
 * more-types panel, and each edit shows the send button when the box has text or the add-more
 * button when it is empty. Sending keeps only the mention picks in atMap (id to text) whose text
 * still appears in the message, joins their ids with commas into atIds, and posts the text as a
 * topic for the current task. initMsgTextListener must run before either listener acts.
 */
package com.welvivia.task.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Topic;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 文字消息处理.
 * 
 */
public class TextUtils {

    public TaskTopicActivity mActivity;
    public  String            atIds = null;
    /**
     * Keys are mention ids appended to atIds; values are texts the message must contain for the id
     * to be kept.
     */
    public Map<String, String> atMap = new HashMap<String, String>();

    public TextUtils(TaskTopicActivity activity) {
        this.mActivity = activity;
    }

	public void initMsgTextListener() {
        mActivity.msgText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_SEND) {
                    sendTextMessage();
                    mActivity.moreTypeMessage.setVisibility(View.GONE);
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
        mActivity.msgText.addTextChangedListener(textWatcher);
    }

    /**
     * 文本消息监听器.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(mActivity.msgText.getText().toString())) {
                mActivity.send.setVisibility(View.VISIBLE);
                mActivity.addMore.setVisibility(View.GONE);
            } else {
                mActivity.send.setVisibility(View.GONE);
                mActivity.addMore.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 发送文本消息.
     */
    public void sendTextMessage() {
        final String msg = mActivity.msgText.getText().toString();
        // Example: atMap {"7":"@Ann","9":"@Bo"} and msg "hi @Ann" drops "9", builds "7," and sets
        // atIds to "7".
        if (atMap != null && atMap.size() > 0) {
            String atId = "";
            for (Iterator<Entry<String, String>> it = atMap.entrySet().iterator(); it.hasNext();) {
                Entry<String, String> entry = it.next();
                if (!msg.contains(entry.getValue())) {// 验证@的消息
                    it.remove();
                } else {
                    atId += entry.getKey().toString() + ",";
                }
            }
            // Strips the trailing comma; if no pick survived, atIds becomes null.
            if (!"".equals(atId)) {
                atIds = atId.substring(0, atId.length() - 1);
            } else {
                atIds = null;
            }
        }
        // An empty message only shows a toast and sends nothing.
        if (msg.length() > 0) {
            final Topic topic = new Topic();
            topic.setContent(msg);
            mActivity.wrapSenderTopicWithCommonInfo(topic, "Text");

			mActivity.topicAPI.createTextTopic(TaskTopicActivity.taskId, msg, atIds,
					new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
						@Override
						public void onSuccess(String resultTopic) {
							mActivity.sendTopicSuccess(topic, resultTopic);
							// Mention ids and their picks are cleared only after a successful
							// send. On failure they stay set.
							if (atIds != null) {
								atIds = null;
								atMap.clear();
							}
						}

						@Override
						public void onFailure(Throwable e, String s) {
							// Puts the text back, since the box is emptied right after the request
							// is started.
							mActivity.msgText.setText(msg);
						}
					}));
        } else {
            mActivity.showToast("请输入信息");
        }
        // Runs whether or not a request was started.
        mActivity.msgText.setText("");
    }
}
