// Stand-in for RongCloud's RongIMClient: connects, sends and receives IM messages through the stub server's IM relay over HTTP.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

/**
 * Talks HTTP to SERVER's /im endpoints instead of RongCloud's own servers. connect posts the token
 * on a new thread, and on success a polling thread asks /im/poll every 300 ms for messages after
 * the last id seen. The connect and send callbacks run on the main thread.
 */
public class RongIMClient {
	// 服务器地址，与 BaseUrls 一样在首次使用时读取设置 todaytask.server
	private static final String SERVER = System.getProperty("todaytask.server", "http://localhost:8080");
	private static final RongIMClient instance = new RongIMClient();
	private static OnReceiveMessageListener receiveMessageListener;
	private static OnReceivePushMessageListener receivePushMessageListener;

	private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private volatile String token;
	private volatile long connId;
	// 每个用户已收到的最后一条消息id
	private final Map<String, Long> lastIds = new HashMap<String, Long>();

	/**
	 * Only two codes exist here, far fewer than RongCloud's: network failures map to
	 * RC_NET_UNAVAILABLE and every other error to UNKNOWN.
	 */
	public enum ErrorCode {
		UNKNOWN, RC_NET_UNAVAILABLE
	}

	/**
	 * Only the status enum is kept; RongCloud's interface also declares onChanged. Here the status
	 * can only be read through getCurrentConnectionStatus.
	 */
	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		receivePushMessageListener = listener;
	}

	/** 用token连接，结果在主线程回调 */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		instance.status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
		new Thread() {
			@Override
			public void run() {
				String error;
				String userId = null;
				try {
					JSONObject reply = request("POST", "/im/connect", "token", token);
					error = reply.getString("errorCode");
					userId = reply.getString("userId");
					if (error == null)
						instance.startPolling(token, reply.getLongValue("connId"), userId);
				} catch (Exception e) {
					error = "Network";
				}
				if (error != null)
					instance.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
				final String e = error;
				final String id = userId;
				post(new Runnable() {
					@Override
					public void run() {
						if (e == null)
							callback.onSuccess(id);
						else if ("TokenIncorrect".equals(e))
							callback.onTokenIncorrect();
						else
							callback.onError("Network".equals(e) ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.UNKNOWN);
					}
				});
			}
		}.start();
		return instance;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public synchronized void disconnect() {
		status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
		connId = 0;
	}

	public void logout() {
		disconnect();
	}

	/** 经中转服务器发给对方（手机号），结果在主线程回调 */
	public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback) {
		// The conversation type, pushContent and pushData are never sent. Only the kind, the text
		// of a TextMessage and the extra reach the relay, so image, voice and location bodies
		// travel only in the extra.
		final String kind = content instanceof ImageMessage ? "Image" : content instanceof VoiceMessage ? "Voice"
				: content instanceof LocationMessage ? "Location" : "Text";
		final String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : "";
		new Thread() {
			@Override
			public void run() {
				Integer messageId = 0;
				ErrorCode error = null;
				try {
					JSONObject reply = request("POST", "/im/send", "token", token, "targetId", targetId, "type", kind,
							"content", text, "extra", content.getExtra());
					if (reply.getString("errorCode") != null)
						error = ErrorCode.UNKNOWN;
					else
						messageId = reply.getInteger("messageId");
				} catch (Exception e) {
					error = ErrorCode.RC_NET_UNAVAILABLE;
				}
				final Integer id = messageId;
				final ErrorCode e = error;
				post(new Runnable() {
					@Override
					public void run() {
						if (callback == null)
							return;
						if (e == null)
							callback.onSuccess(id);
						else
							callback.onError(id, e);
					}
				});
			}
		}.start();
	}

	/** 连接成功后每300毫秒取一次新消息，直到断开、被踢或中转服务器不可达；未设接收监听时消息留在中转服务器上 */
	private synchronized void startPolling(final String token, final long id, final String userId) {
		this.token = token;
		this.connId = id;
		status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
		new Thread() {
			@Override
			public void run() {
				while (status == ConnectionStatusListener.ConnectionStatus.CONNECTED && connId == id) {
					try {
						Long after = lastIds.get(userId);
						JSONObject reply = request("GET", "/im/poll", "token", token, "connId", String.valueOf(id),
								"after", String.valueOf(after == null ? 0 : after));
						if (reply.getBooleanValue("kicked")) {
							lost(id, ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
						} else if (reply.getString("errorCode") != null) {
							lost(id, ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
						} else {
							JSONArray list = reply.getJSONArray("list");
							for (int i = 0; list != null && i < list.size() && receiveMessageListener != null; i++) {
								JSONObject m = list.getJSONObject(i);
								lastIds.put(userId, m.getLongValue("id"));
								deliver(m, list.size() - 1 - i);
							}
							Thread.sleep(300);
						}
					} catch (Exception e) {
						lost(id, ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
					}
				}
			}
		}.start();
	}

	private synchronized void lost(long id, ConnectionStatusListener.ConnectionStatus newStatus) {
		if (id == connId && status == ConnectionStatusListener.ConnectionStatus.CONNECTED)
			status = newStatus;
	}

	/** 接收监听在取消息的子线程上回调，不在主线程 */
	private static void deliver(JSONObject m, final int left) {
		String type = m.getString("type");
		MessageContent content = "Image".equals(type) ? new ImageMessage() : "Voice".equals(type) ? new VoiceMessage()
				: "Location".equals(type) ? new LocationMessage() : new TextMessage(m.getString("content"));
		content.setExtra(m.getString("extra"));
		OnReceiveMessageListener listener = receiveMessageListener;
		if (listener != null)
			listener.onReceived(new Message(content), left);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 表单参数的HTTP请求，返回JSON应答 */
	private static JSONObject request(String method, String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null)
				query.append(query.length() == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		String url = SERVER + path;
		HttpURLConnection conn = (HttpURLConnection) new URL("GET".equals(method) ? url + "?" + query : url).openConnection();
		try {
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			in.close();
			return JSON.parseObject(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
