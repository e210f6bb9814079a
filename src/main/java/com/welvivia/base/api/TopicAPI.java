package com.welvivia.base.api;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;

/**
 * 所有话题实现类
 * 
 * @ClassName: TopicAPI
 * 
 */
public class TopicAPI {

	/**
	 * @Description: 通过任务获取话题列表
	 * @param @param responseHandler
	 * @return void
	 */
	public void listByTask(String id, String page,
			XYHttpResponseHandler responseHandler) {
		// The page number is passed as a string, and the task is keyed "id" here but "taskId" in
		// the create methods.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("page", page);
		TodayTaskRestClient.get(BaseUrls.URL_LISTBYTASK, params,
				responseHandler);
	}

	/**
	 * @Description: 创建文字话题
	 * @param @param taskId 任务ID
	 * @param @param content 文字内容
	 * @param @param responseHandler 服务器端返回的数据处理函数
	 * @return void
	 */
	public void createTextTopic(String taskId, String content, String atIds,
			XYHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		params.put("content", content);
		// atIds is sent exactly as given, so the caller must format the list.
		params.put("atIds", atIds);
		TodayTaskRestClient.get(BaseUrls.URL_CREATETEXTTOPIC, params,
				responseHandler);
	}

	/**
	 * @Description: 创建图片话题
	 * @param @param taskId 任务ID
	 * @param @param imgFils 图片文件
	 * @param @param responseHandler 服务器端返回的数据处理函数
	 * @return void
	 */
	public void createImageTopic(String taskId, File imgFils,
			XYHttpResponseHandler responseHandler) {
		// put with a File throws FileNotFoundException when the file is missing. It is caught
		// here, so no request is sent and the handler is never called.
		try {
			RequestParams params = new RequestParams();
			params.put("taskId", taskId);
			// The server reads the upload under "image". The file and voice topics use "file" and
			// "voice" instead.
			params.put("image", imgFils);
			TodayTaskRestClient.post(BaseUrls.URL_CREATEIMAGETOPIC, params,
					responseHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 创建文件话题
	 * @param @param taskId 任务ID
	 * @param @param fileFile 文件
	 * @param @param responseHandler 服务器端返回的数据处理函数
	 * @return void
	 */
	public void createFileTopic(String taskId, File fileFile,
			XYHttpResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("taskId", taskId);
			params.put("file", fileFile);
			TodayTaskRestClient.post(BaseUrls.URL_CRAETEFILETOPIC, params,
					responseHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 创建语音话题
	 * @param @param taskId 任务ID
	 * @param @param recognition 识别内容
	 * @param @param voiceSeconds 录音时长
	 * @param @param voiceFile 语音文件
	 * @param @param responseHandler 服务器端返回的数据处理函数
	 * @return void
	 */
	public void createVoiceTopic(String taskId, String recognition,
			String voiceSeconds, File voiceFile,
			XYHttpResponseHandler responseHandler) {
		try {
			RequestParams params = new RequestParams();
			params.put("taskId", taskId);
			params.put("recognition", recognition);
			// Both the duration and the recognition text go as strings next to the voice file in
			// one post.
			params.put("voiceSeconds", voiceSeconds);
			params.put("voice", voiceFile);
			TodayTaskRestClient.post(BaseUrls.URL_CREATEVOICETOPIC, params,
					responseHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 创建位置话题
	 * @param @param taskId 任务ID
	 * @param @param locationX 经度
	 * @param @param locationY 纬度
	 * @param @param responseHandler 服务器端返回的数据处理函数
	 * @return void
	 */
	public void createLocationTopic(String taskId, String locationX,
			String locationY, String label,
			XYHttpResponseHandler responseHandler) {
		// Per the doc, locationX is longitude and locationY is latitude. Unlike the other create
		// methods, this one goes through get.
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		params.put("label", label);
		params.put("locationX", locationX);
		params.put("locationY", locationY);
		TodayTaskRestClient.get(BaseUrls.URL_CRAETELOCATIONTOPIC, params,
				responseHandler);
	}

	/**
	 * 通过ID获取话题
	 * 
	 * @Title: getTopicById
	 * @param topicId
	 *            话题ＩＤ
	 * @param responseHandler
	 *            响应函数
	 */
	public void getTopicById(String topicId,
			XYHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("id", topicId);
		TodayTaskRestClient.get(BaseUrls.URL_GETTOPICBYID, params,
				responseHandler);
	}

	/**
	 * 删除话题
	 * 
	 * @Title: delete
	 * @param @param topicId
	 * @param @param responseHandler
	 * @return void
	 */
	public void delete(String topicId,
			XYHttpResponseHandler responseHandler) throws JSONException {
		// Callers must still catch or declare the JSONException in the signature.
		RequestParams params = new RequestParams();
		params.put("id", topicId);
		TodayTaskRestClient.get(BaseUrls.URL_DELETETOPIC, params,
				responseHandler);
	}

	/**
	 * 获取话题文件
	 * 
	 * @Title: getTopicFile
	 * @param @param topicId
	 * @param @param responseHandler 二进制响应处理函数
	 * @return void
	 */
	public void getTopicFile(Long topicId,
			BinaryHttpResponseHandler responseHandler) {
		// A null topicId throws NullPointerException here. The binary handler gets raw bytes and
		// skips XYHttpResponseHandler's logging and toast.
		RequestParams params = new RequestParams();
		params.put("topicId", topicId.toString());
		TodayTaskRestClient.post(BaseUrls.URL_GETTOPICFILE, params,
				responseHandler);
	}

}
