/*
 * Sends every task, tag and topic request the app makes to the server through TodayTaskRestClient,
 * each method pairing one BaseUrls address with the caller's params and response handler. The
 * class holds no state, so one instance can be shared and its methods called in any order. Except
 * for look, every method passes the params through unchanged, so the caller must fill in every
 * field the server expects. Most requests go out as GET; getTaskInfo and look use POST.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

/**
 * @Title: TaskAPI.java
 * @Description: 任务API
 * 
 */
public class TaskAPI {

	/**
	 * The three joined, three charge and three assign lookups differ only in the URL they target,
	 * so adding a new list variant means copying one of these one-line methods with a new BaseUrls
	 * constant.
	 */
	public void myJoined(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYJOINED, params, handler);
	}

	public void myJoinedAll(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYJOINEDALL, params, handler);
	}

	public void myJoinedFinished(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYJOINEDFINISH, params, handler);
	}
	
	public void myCharge(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYCHARGE, params, handler);
	}

	public void myChargeAll(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYCHARGEALL, params, handler);
	}

	public void myChargeFinished(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYCHARGEFINISH, params, handler);
	}

	public void myAssign(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYASSIGNE, params, handler);
	}

	public void myAssignAll(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYASSIGNEALL, params, handler);
	}

	public void myAssignFinished(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_MYASSIGNEFINISH, params, handler);
	}

	/**
	 * Finish, delete and restart change server state but still go out as GET, so their params
	 * travel in the query string.
	 */
	public void finish(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_TASK_FINISH, params, handler);
	}

	public void delete(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_TASK_DELETE, params, handler);
	}

	public void restart(RequestParams params, XYHttpResponseHandler handler) {
		TodayTaskRestClient.get(BaseUrls.URL_TASK_RESTART, params, handler);
	}
	
	/**
	 * Submitting a new task is sent to the create-task URL; update sends the same kind of params
	 * to the update URL.
	 */
	public void submit(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TASK_CREATE, params, handler);
	}

	public void update(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TASK_UPDATE, params, handler);
	}
	
	public void intoTask(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TASK_INTOTASK, params, handler);
	}
	
	public void leaveTask(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TASK_LEAVETASK, params, handler);
	}
	
	/**
	 * Posts to the same URL as look; a caller who puts an "id" entry in params gets the same
	 * request that look builds.
	 */
	public void getTaskInfo(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.post(BaseUrls.URL_LOOKTASK, params, handler);
	}

	/**
	 * Unlike TopicAPI.listByTask, which builds "id" and "page" itself and uses URL_LISTBYTASK,
	 * this method targets URL_TASK_LISTBYTASK with whatever params the caller supplies.
	 */
	public void getTopicList(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TASK_LISTBYTASK, params, handler);
	}
	
	public void getTagList( RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TAGLIST, params, handler);	
	}
	
	public void CreateTag(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TAGCREATE, params, handler);	
	}
	
	public void labelDelete(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TAGDELETED, params, handler);	
	}
	
	public void deleteTopic(RequestParams params, XYHttpResponseHandler handler){
		TodayTaskRestClient.get(BaseUrls.URL_TOPICDELETE, params, handler);	
	}

	/**
	 * @Description: 查看任务详细信息
	 * @param @param taskId 任务ID
	 * @param @param responseHandler 回调接口
	 * @return void
	 */
	public void look(String taskId,
			XYHttpResponseHandler responseHandler) {
		// A fresh RequestParams is built for each call, so the only field the request carries is
		// "id".
		RequestParams params = new RequestParams();
		params.put("id", taskId);
		TodayTaskRestClient.post(BaseUrls.URL_LOOKTASK, params, responseHandler);
	}
	
	
	
}
