/*
 * Shows one post with its comments in a pull-to-refresh list, accepts replies, and lets the post's
 * creator or an admin pin, unpin or delete it. getData loads the post named by the "postId" intent
 * extra and rebuilds the list with the post at index 0 followed by its first comments. onLoadMore
 * appends later pages through getMoreComments, and the two share mPage, which is rolled back when
 * a page fails. Replies pass through search, which rejects empty text, then comment, which reloads
 * everything on success. Each successful write sets the static DinamicActivity.isNeedRefesh flag.
 */
package com.welvivia.dinamic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.DinamicAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.dinamic.adapter.DinamicDetailAdapter;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.CommentResult;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.dinamic.model.DinamicDetailResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class DinamicDetailActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener,ActionSheet.ActionSheetListener {
    private XListView listview;
    /**
     * Backing list handed to the adapter in initView; every method mutates it in place and then
     * notifies the adapter, so it must not be reassigned. Index 0 is a Comment that wraps the
     * post, not a real comment.
     */
    public List<Comment> mListData = new ArrayList<Comment>();
    DinamicDetailAdapter mAdapter;
    /**
     * Taken from the "postId" extra; sent as "id" for the detail request and as "postId" for
     * replying, pinning, unpinning and deleting the post.
     */
    private String dinamicId;
    public EditText inputMessage;
    private Button huifu;
    /**
     * Null until the first successful detail load. The more button only gets its click listener
     * after this is set, which is what keeps the "more" branch of onClick from reading it early.
     */
    private Dinamic dinamic;
    boolean isFirst = true;
    /**
     * Chosen in onClick when the more button is pressed; onOtherButtonClick reads them to map the
     * pressed sheet index to an action.
     */
    boolean topAndDelete,onlyDelete,onlyTop;
    public InputMethodManager inputManager;
    /**
     * Last comment page requested. Page 1 is the comments embedded in the detail response;
     * onLoadMore raises it before asking for the next page, and a failed page lowers it again,
     * e.g. 1 → 2 fails → back to 1, so the next pull asks for page 2 again.
     */
    public int mPage = 1;
    /**
     * When non-null it is sent as "commentId" with the next reply; a successful reply clears it
     * and restores the default input hint.
     */
    public Long commentId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_comments);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.title_activity_dynamic_detail);
        listview = (XListView) findViewById(R.id.comments);
        mAdapter = new DinamicDetailAdapter(this, mListData);
        listview.setAdapter(mAdapter);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMessage = (EditText) findViewById(R.id.inputMessage);
        huifu = (Button) findViewById(R.id.huifu);
        // The keyboard's send action submits exactly like the huifu button; returning false leaves
        // the event to the default editor handling as well.
        inputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    search(inputMessage.getText().toString());
                    inputMessage.setText("");
                    hideSoft();
                }
                return false;
            }
        });
        inputMessage.addTextChangedListener(new ImmediatelyWatcher());
        // Clicks registered here arrive in onClick, where only the huifu and more ids do anything.
        setViewListener(this, inputMessage, huifu);
    }

    private void initData() {
        dinamicId = getIntent().getStringExtra("postId");
        getData();
    }

    public void getData() {
        // Shows the refresh indicator. refeshList stops it on success, on a parse exception or a
        // failed request, not when the server returns an error code.
        listview.showFresh();

        RequestParams requestParams = new RequestParams();
        requestParams.put("id", dinamicId);
        new DinamicAPI().dinamicDetail(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    DinamicDetailResult detailResult = JSON.parseObject(result, DinamicDetailResult.class);
                    // A null error code is the success signal; with any other code the list and
                    // page stay as they were.
                    if (detailResult.getErrorCode() == null) {
                        dinamic = detailResult.getObject();
                        // The more button is shown to the post's creator or to any user whose role
                        // code is "ADMIN"; onClick later decides which actions the sheet offers.
                        if (BaseUrls.loginEmp.getId() == dinamic.getCreator().getId() || "ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
                            setMoreBtnVisiable();
                            setViewListener(DinamicDetailActivity.this, mMoreBtn);
                        }
                        // The first list entry carries the post itself
                        Comment c = new Comment();
                        c.setDinamic(dinamic);
                        // Clearing and resetting the page here means a pull-to-refresh or a reload
                        // after a reply rebuilds the list instead of appending duplicates.
                        mListData.clear();
                        mPage = 1;
                        mListData.add(0, c);
                        if (dinamic.getComments() != null) {
                            mListData.addAll(dinamic.getComments());
                        }
                        // refeshList re-enables loading more, so the size check has to come after
                        // it; e.g. 3 embedded comments is below 5 and turns load-more off, while 5
                        // or more leaves it on.
                        refeshList();
                        if (dinamic.getComments() == null || dinamic.getComments().size() < 5) {
                            listview.setPullLoadEnable(false);
                        }
                    }
                } catch (Exception e) {
                    // Catches a parse failure or any exception in the steps above, including a
                    // null post or creator, and still stops the indicators.
                    showToast("网络异常");
                    refeshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refeshList();
            }
        }));
    }

    /**
     * Posts a reply to the post, or to the comment in commentId when set; on success the whole
     * detail is reloaded rather than the reply being inserted locally.
     */
    public void comment(String content) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", dinamicId);
        if (commentId != null) {
            requestParams.put("commentId", commentId.toString());
        }
        requestParams.put("content", content);
        new DinamicAPI().comment(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        // Emptying the list and notifying at once blanks the view; getData then
                        // rebuilds it with the new reply from the server.
                        mListData.clear();
                        mAdapter.notifyDataSetChanged();
                        getData();
                        inputMessage.setHint("我也说一句");
                        commentId = null;
                        DinamicActivity.isNeedRefesh = true;
                        showToast("回复成功，获得1积分！");
                    } else if ("Error".equals(info.getErrorCode())) {
                        showToast("服务器异常，请稍后再试！");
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

    /**
     * Sends a like for the given post id; success only raises the refresh flag, and nothing in
     * this list is updated here.
     */
    public void zan(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", id);
        new DinamicAPI().zan(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        DinamicActivity.isNeedRefesh = true;
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }));
    }

    /**
     * Deletes the comment with the given id on the server; the local list keeps the entry until
     * the next reload.
     */
    public void deleteComment(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        new DinamicAPI().deleteComment(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        DinamicActivity.isNeedRefesh = true;
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }));
    }

    /**
     * On success the screen closes after the toast and the flag, since the post it shows no longer
     * exists.
     */
    public void deletePost(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        new DinamicAPI().deletePost(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        showToast("删除成功，扣除10积分！");
                        DinamicActivity.isNeedRefesh = true;
                        DinamicDetailActivity.this.finish();
                    } else if ("Error".equals(info.getErrorCode())) {
                        showToast("服务器异常，请稍后再试！");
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

    /**
     * Fetches one page of comments for a post and appends it after the entries already shown.
     */
    public void getMoreComments(String id, String page) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", id);
        requestParams.put("page", page);
        new DinamicAPI().listByPostId(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    CommentResult commentResult = JSON.parseObject(result, CommentResult.class);
                    if (commentResult.getErrorCode() == null) {
                        mListData.addAll(commentResult.getList());
                        refeshList();
                        // Checked after refeshList for the same reason as in getData: a page
                        // shorter than 5 is taken as the last one.
                        if (commentResult.getList().size() < 5) {
                            listview.setPullLoadEnable(false);
                        }
                    } else {
                        // A server error undoes the page increment made in onLoadMore, so the same
                        // page is requested on the next pull.
                        mPage = mPage - 1;
                        refeshList();
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                    refeshList();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mPage = mPage - 1;
                refeshList();
            }
        }));
    }

    /**
     * Pins the post, then reloads it so the isTop value, and with it the sheet label, matches the
     * server.
     */
    public void top() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", dinamicId);
        new DinamicAPI().doTopPost(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        showToast("置顶成功！");
                        getData();
                        DinamicActivity.isNeedRefesh = true;
                    } else if ("Error".equals(info.getErrorCode())) {
                        showToast("服务器异常，请稍后再试！");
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

    /**
     * Unpins the post and reloads it, mirroring top.
     */
    public void cancelTopPost() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", dinamicId);
        new DinamicAPI().cancelTopPost(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseInfo info = JSON.parseObject(result, BaseInfo.class);
                    if (info.getErrorCode() == null) {
                        showToast("取消置顶成功！");
                        getData();
                        DinamicActivity.isNeedRefesh = true;
                    } else if ("Error".equals(info.getErrorCode())) {
                        showToast("服务器异常，请稍后再试！");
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

    /**
     * Stops both indicators and always re-enables loading more; callers that want it off must
     * disable it after calling this.
     */
    private void refeshList() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setPullLoadEnable(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request so the value sent is the next page;
        // getMoreComments lowers it again if that page fails.
        mPage = mPage + 1;
        getMoreComments(dinamicId, String.valueOf(mPage));
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The huifu button does the same as the keyboard send action: submit, clear the field,
        // hide the keyboard.
        switch (v.getId()) {
            case R.id.huifu:
                search(inputMessage.getText().toString());
                inputMessage.setText("");
                hideSoft();
                break;
            case R.id.more:
                // Creator and admin gets pin and delete; creator only gets delete; admin but not
                // creator gets pin only; anyone else gets no sheet.
                if (BaseUrls.loginEmp.getId() == dinamic.getCreator().getId() && "ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
                    topAndDelete = true;
                } else if (BaseUrls.loginEmp.getId() == dinamic.getCreator().getId() && !"ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
                    onlyDelete = true;
                } else if (BaseUrls.loginEmp.getId() != dinamic.getCreator().getId() && "ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
                    onlyTop = true;
                }
                // A null isTop is treated as not pinned, so the label reads "置顶" and the action
                // pins.
                String top = "";
                if(dinamic.getIsTop() != null && dinamic.getIsTop()){
                    top = "取消置顶";
                }else{
                    top = "置顶";
                }
                // The action sheet style is applied to the activity theme before the sheet is
                // built.
                this.setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
                if (topAndDelete) {
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles(top, "删除")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                } else if (onlyDelete) {
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles("删除")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                } else if (onlyTop) {
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setCancelButtonTitle("取消")
                            .setOtherButtonTitles(top)
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (topAndDelete) {
            if (index == 0) {
                if(dinamic.getIsTop() != null && dinamic.getIsTop()){
                    cancelTopPost();
                }else{
                    top();
                }
            } else if (index == 1) {
                deleteDinamic();
            }
        } else if (onlyDelete) {
            if (index == 0) {
                deleteDinamic();
            }
        } else if (onlyTop) {
            if (index == 0) {
                if (dinamic.getIsTop() != null && dinamic.getIsTop()) {
                    cancelTopPost();
                } else {
                    top();
                }
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls deletePost, and cancel just
     * closes the dialog.
     */
    private void deleteDinamic() {
        new AlertDialog.Builder(mContext)
                .setTitle("温馨提示")
                .setMessage("是否删除该动态？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePost(dinamicId);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Submits the text as a reply when it is non-empty; an empty string gets a prompt toast and
     * sends nothing.
     */
    public void search(String keyword) {
            if (keyword.length() > 0) {
                comment(keyword);
            } else {
                showToast("请输入评论内容！");
            }

    }

    /**
     * Hides the keyboard using the input field's window token, so it applies to the window that
     * holds that field.
     */
    public void hideSoft() {
        inputManager.hideSoftInputFromWindow(inputMessage.getWindowToken(), 0);
    }

    /**
     * Each callback is empty, so attaching this watcher does not change how the input behaves.
     */
    class ImmediatelyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
