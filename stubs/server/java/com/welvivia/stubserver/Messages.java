/*
 * Serves system messages by reading back the IM queue that Im.deliver fills, keeping only entries
 * sent by "system" whose extra has msgFrom System or SystemForDr. Global search matches key in
 * posts, tasks and reports the caller takes part in, and gives empty lists when there is no key.
 * The chat endpoints only store history. Notification settings keep, for each employee, the type
 * ids turned off, so every type counts as on until it is set false.
 */
package com.welvivia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Chat;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Post;
import com.welvivia.stubserver.State.Report;
import com.welvivia.stubserver.State.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** System messages, global search, one-to-one chat history and storage, notification settings. */
class Messages {
	/** Notification types: 1 dynamic news, 2 @me, 3 system messages. */
	private static final String[][] TYPES = {{"1", "动态消息"}, {"2", "@我的"}, {"3", "系统消息"}};

	static void register(StubServer s) {
		// the System/SystemForDr notices the server sent me, newest first, 5 a page
		s.on("systemmessage", q -> {
			Emp me = q.me();
			List<Map<String, Object>> queue = q.st.imQueues.getOrDefault(me.phoneNo, new ArrayList<>());
			List<JSONObject> l = new ArrayList<>();
			for (int i = queue.size() - 1; i >= 0; i--) {
				Map<String, Object> m = queue.get(i);
				JSONObject x = "system".equals(m.get("senderUserId")) ? JSON.parseObject((String) m.get("extra")) : null;
				if (x != null && Arrays.asList("System", "SystemForDr").contains(x.getString("msgFrom"))) {
					Emp author = q.st.emp(x.getLong("authorId"));
					JSONObject o = new JSONObject();
					o.put("msgFrom", x.getString("msgFrom"));
					o.put("author", author != null ? Api.emp(q, author) : new JSONObject());
					o.put("content", x.getString("content"));
					o.put("createDate", x.containsKey("createTime") ? x.getLong("createTime") : m.get("sentTime"));
					o.put("taskId", x.getLong("taskId"));
					o.put("taskName", x.getString("taskName"));
					o.put("reportId", x.getLong("reportId"));
					o.put("reportTab", x.getString("reportTab"));
					l.add(o);
				}
			}
			q.page(l, "page", 5);
		});

		// key in posts, tasks and reports I may see; searchType (post|task|report) asks for one of them; 10 a page
		s.on("globalsearch", q -> {
			Emp me = q.me();
			String key = q.s("key"), type = q.s("searchType");
			JSONObject o = new JSONObject();
			if (type == null || "post".equals(type)) {
				List<JSONObject> l = new ArrayList<>();
				for (Post p : Posts.visible(q, me)) {
					if (key != null && p.content.contains(key)) {
						l.add(Api.dinamic(q, p, me));
					}
				}
				o.put("post", content(q, l));
			}
			if (type == null || "task".equals(type)) {
				List<Task> tasks = new ArrayList<>();
				for (Task t : q.st.tasks) {
					if (key != null && t.name.contains(key) && Api.people(t).contains(me.id)) {
						tasks.add(t);
					}
				}
				tasks.sort(Api.taskOrder(null, null));
				List<JSONObject> l = new ArrayList<>();
				for (Task t : tasks) {
					l.add(Api.taskBase(q, t));
				}
				o.put("task", content(q, l));
			}
			if (type == null || "report".equals(type)) {
				List<JSONObject> l = new ArrayList<>();
				for (int i = q.st.reports.size() - 1; i >= 0; i--) {
					Report r = q.st.reports.get(i);
					if (key != null && r.taskName.contains(key)
							&& (me.id.equals(r.creatorId) || me.id.equals(r.managerId) || r.ccIds.contains(me.id))) {
						l.add(Api.report(q, r));
					}
				}
				o.put("report", content(q, l));
			}
			q.ok(o);
		});

		// my chat with toId, newest first, 20 a page
		s.on("chathistory", q -> {
			Emp me = q.me();
			Long peer = q.l("toId");
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.chats.size() - 1; i >= 0; i--) {
				Chat c = q.st.chats.get(i);
				if (me.id.equals(c.fromId) && c.toId.equals(peer) || me.id.equals(c.toId) && c.fromId.equals(peer)) {
					JSONObject o = new JSONObject();
					o.put("creator", Api.emp(q, q.st.emp(c.fromId)));
					o.put("createDate", c.createDate);
					o.put("msgType", c.msgType);
					o.put("content", c.content);
					o.put("path", q.abs(c.path));
					o.put("smallPath", q.abs(c.smallPath));
					l.add(o);
				}
			}
			q.page(l, "page", 20);
		});
		// the app delivers chat itself over IM (msgFrom SingleChat); the server keeps the history
		s.on("chatsendtext", q -> chat(q, "Text", q.need("content"), null, null));
		s.on("chatsendpic", q -> {
			Req.Upload u = q.files.get("image");
			if (u == null) {
				throw new StubServer.Fail("ParamError");
			}
			Chat c = chat(q, "Picture", null, q.st.store("chat", u.fileName, u.data), Posts.thumb(q.st, "chat", u));
			JSONObject o = new JSONObject();
			o.put("path", q.abs(c.path));
			o.put("smallPath", q.abs(c.smallPath));
			q.ok(o);
		});

		s.on("getnotificationsetting", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (String[] t : TYPES) {
				JSONObject o = new JSONObject();
				o.put("notificationTypeId", t[0]);
				o.put("notificationTypeName", t[1]);
				o.put("enable", String.valueOf(enabled(q.st, me, t[0])));
				l.add(o);
			}
			q.list(l);
		});
		s.on("settingnotification", q -> {
			Emp me = q.me();
			String type = q.need("typeId");
			if (!Arrays.asList("1", "2", "3").contains(type)) {
				throw new StubServer.Fail("NotificationTypeNotFound");
			}
			List<String> off = q.st.notifyOff.computeIfAbsent(me.id, k -> new ArrayList<>());
			off.remove(type);
			if ("false".equals(q.need("enable"))) {
				off.add(type);
			}
		});
	}

	/** Whether e gets notices of notification type typeId (1 posts, 2 @me, 3 system). */
	static boolean enabled(State st, Emp e, String typeId) {
		return !st.notifyOff.getOrDefault(e.id, Collections.emptyList()).contains(typeId);
	}

	/** {content: page q.page of l, 10 a page}. */
	private static JSONObject content(Req q, List<JSONObject> l) {
		// For 25 hits and page 3, from is 20 and the sublist holds items 20 to 24. A page below 1
		// counts as page 1, and a page past the end gives an empty list.
		int from = Math.min(l.size(), (Math.max(1, q.i("page", 1)) - 1) * 10);
		JSONObject o = new JSONObject();
		o.put("content", l.subList(from, Math.min(l.size(), from + 10)));
		return o;
	}

	/** Stores a chat message from me to toId. */
	private static Chat chat(Req q, String type, String content, String path, String smallPath) {
		Emp me = q.me(), to = q.st.emp(q.l("toId"));
		if (to == null) {
			throw new StubServer.Fail("EmpNotFound");
		}
		Chat c = new Chat();
		c.fromId = me.id;
		c.toId = to.id;
		c.msgType = type;
		c.content = content;
		c.path = path;
		c.smallPath = smallPath;
		c.createDate = System.currentTimeMillis();
		return q.st.add(q.st.chats, c);
	}
}
