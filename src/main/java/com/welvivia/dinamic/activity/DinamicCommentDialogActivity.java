/*
 * Collects a top-level comment or a reply for one post and sends it. initData reads the post, the
 * comment being answered and the list position from the intent extras. sendComment builds a local
 * Comment and comment() posts it; on success it gets the server id and is returned with the
 * position via setResult before the screen closes. Tapping the outer layout, or the keyboard
 * closing, finishes the screen without a result.
 */
package com.welvivia.dinamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DinamicAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.CommentReplyResult;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.todayTask.R;

/**
 * 动态回复dialog
 * 
 */
public class DinamicCommentDialogActivity extends BaseActivity {

	private EditText commentContent;

	private Button huifu;

	private Comment reComment;

	private Dinamic dinamic;

	private LinearLayout all_linearLayout;

	private Integer position;

	/**
	 * 上下文
	 * */
	Context mContext;

	/**
	 * Counts global layout passes; the first two are skipped so the keyboard check starts only
	 * once the layout has settled.
	 */
	private int n = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dinamic_comment);
		initView();
		initData();
	}

	private void initView() {
		mContext = this;

		commentContent = (EditText) findViewById(R.id.commentContent);
		all_linearLayout = (LinearLayout) findViewById(R.id.all_linearLayout);
		huifu = (Button) findViewById(R.id.huifu);
		commentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendComment();
				}
				// Every editor action is consumed, but only Send posts the comment.
				return true;
			}
		});
		huifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendComment();
			}
		});

		all_linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		all_linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Treats a height gap of 100 or less between the root view and the layout
						// as a closed keyboard; a root of 1920 and a layout of 1900 give 20, so
						// the dialog closes.
						if (n == 3) {
							// 键盘收起后关闭对话框
							int heightDiff = all_linearLayout.getRootView()
									.getHeight()
									- all_linearLayout.getHeight();
							if (heightDiff <= 100) {
								finish();
							}
						} else {
							n++;
						}
					}
				});
	}

	private void initData() {
		dinamic = (Dinamic) getIntent().getSerializableExtra("dinamic");
		reComment = (Comment) getIntent().getSerializableExtra("reComment");
		position = (Integer) getIntent().getSerializableExtra("position");
		// With no comment to answer, this is a top-level comment on the post.
		if (reComment == null) {
			commentContent.setHint("我也说一句");
		} else {
			commentContent.setHint("回复" + reComment.getCreator().getName()
					+ "：");
		}
	}

	private void sendComment() {
		String msg = commentContent.getEditableText().toString();
		// Only an exactly empty string is refused; text made of spaces is sent.
		if ("".equals(msg)) {
			showToast("请输入回复内容！");
		} else {
			Comment c = new Comment();
			c.setCreator(BaseUrls.loginEmp);
			if (reComment != null) {
				c.setReComment(reComment);
			}
			c.setConntent(msg);
			comment(msg, dinamic, reComment, c);
		}
	}

	public void comment(String content, Dinamic d, Comment reComment,
			final Comment c) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("postId", d.getPostId().toString());
		// commentId is sent only for replies, linking the new comment to the one being answered.
		if (reComment != null) {
			requestParams.put("commentId", reComment.getCommentid().toString());
		}
		requestParams.put("content", content);
		DinamicAPI dinamicAPI = new DinamicAPI();
		dinamicAPI.comment(requestParams, new XYHttpResponseHandler(this,
				new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String response) {
						try {
							CommentReplyResult commentReplyResult = JSON
									.parseObject(response,
											CommentReplyResult.class);
							if (commentReplyResult.getErrorCode() == null) {
								// The server returns the new comment id in object; a value that is
								// not a number ends up in the catch and shows the network toast.
								c.setCommentid(Long
										.valueOf(commentReplyResult.object
												.toString()));
								Intent intent = new Intent();
								intent.putExtra("position", position);
								intent.putExtra("comment", c);
								setResult(RESULT_OK, intent);
								finish();
								showToast("回复成功，获得1积分！");
							} else {
								// A non-null error code other than "Error" shows no message and
								// keeps the dialog open.
								if ("Error".equals(commentReplyResult
										.getErrorCode())) {
									showToast("服务器异常，请稍后再试！");
								}
							}
						} catch (Exception e) {
							showToast("网络异常，请稍后再试！");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				}));
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the closing animation for every way this screen closes.
		overridePendingTransition(0, 0);
	}

}
