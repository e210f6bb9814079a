/*
 * Drives the company feed: listing normal and pinned posts, viewing one post, commenting and
 * deleting comments, liking or unliking, publishing and deleting posts, pinning and unpinning, and
 * the per-user views of posts written, commented on, liked or mentioning the user. Each method is
 * a one-line pass of params and handler to TodayTaskRestClient and keeps no state. Only postsend
 * uses post; every other call, including those that change data, uses get.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class DinamicAPI {

	/**
	 * 查询动态列表(非置顶)
	 */
	public void dinamicList(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTLIST, params, handler);
	}

	/**
	 * 点击动态图片
	 * 
	 *            参数name：名称 id：动态id
	 */
	public void dinamicDetail(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTLOOKUP, params, handler);
	}

	/**
	 * 回复动态图片
	 * 
	 *            参数postId：动态id comment： 回复内容
	 */
	public void comment(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTREPLY, params, handler);
	}

	/**
	 * 赞或取消赞
	 */
	public void zan(RequestParams params, XYHttpResponseHandler handler) {
		// One endpoint covers both like and unlike, and no action flag is added here, so any
		// choice between the two must come from params.
		TodayTaskRestClient.get(BaseUrls.URL_POSTPRAISEORCANCEL, params, handler);
	}

	/**
	 * 发表动态
	 * 
	 *            参数：titile、content图片img
	 */
	public void postsend(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.post(BaseUrls.URL_POSTSEND, params, handler);
	}

	/* 删除动态文章的评论 */
	public void deleteComment(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTDELETECOMMENT, params, handler);
	}

	/* 删除动态 */
	public void deletePost(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTDELETE, params, handler);
	}

	/* 查询动态下的评论列表 */
	public void listByPostId(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTLISTBYPOSTID, params, handler);
	}

	// 置顶管理

	/* 置顶动态列表 */
	public void topPostList(XYHttpResponseHandler handler) {
		// Passes null params, so unlike dinamicList the pinned list takes no paging or filter
		// arguments from the caller.
		TodayTaskRestClient.get(BaseUrls.URL_POSTTOPPOSTLIST, null, handler);
	}

	/* 将未置顶的动态置顶 */
	public void doTopPost(RequestParams params, XYHttpResponseHandler handler) {
		// Pinning and unpinning go to separate endpoints, and topPostList is the only call here
		// that returns the pinned result.
		TodayTaskRestClient.get(BaseUrls.URL_POSTDOTOPPOST, params, handler);
	}

	/* 将已置顶的动态取消置顶 */
	public void cancelTopPost(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTCANCELTOPPOST, params, handler);
	}

	/* 查询我发布的文章 */
	public void listByEmp(RequestParams params, XYHttpResponseHandler handler) {

		TodayTaskRestClient.get(BaseUrls.URL_POSTLISTBYEMP, params, handler);
	}

	/* 查询我评论的文章 */
	public void reme(RequestParams params, XYHttpResponseHandler handler) {

		TodayTaskRestClient.get(BaseUrls.URL_POSTREME, params, handler);
	}

	/* 查询赞我的文章 */
	public void praiserMyPostData(RequestParams params,
			XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_POSTPRAISEME, params, handler);
	}

	/* 查询@我的文章 */
	public void atme(RequestParams params, XYHttpResponseHandler handler) {
		
		TodayTaskRestClient.get(BaseUrls.URL_POSTATME, params, handler);
	}


}
