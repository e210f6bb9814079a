/*
 * Sends chat requests: history is read with get, while text and picture messages go out with post,
 * each to its own BaseUrls endpoint with the caller's params and handler and no state kept between
 * calls.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class ChatAPI {
    /**
     * 获取消息接口
     *
     * @param params
     * @param handler
     */
    public void getChatList(final RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_CHATHISTORY, params, handler);
    }

    /**
     * 发送文本消息接口
     *
     * @param params
     * @param handler
     */
    public void sendTextMessage(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_CHATSENDTEXT, params, handler);
    }

    /**
     * 发送图片消息接口
     */
    public void sendPicMessage(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.post(BaseUrls.URL_CHATSENDPIC, params, handler);
    }
}
