package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Emp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM relay for the Rong stand-in: users are known by imToken and addressed by phoneNo; each user
 * has a queue that /im/poll reads after a message id. The server's own notices come from "system".
 */
class Im {
	static void register(StubServer s) {
		s.on("im/connect", q -> {
			Emp e = user(q);
			q.st.imConn.put(e.phoneNo, ++q.st.connSeq);
			q.out.put("userId", e.phoneNo);
			q.out.put("connId", q.st.connSeq);
		});
		s.on("im/send", q -> {
			Emp from = user(q);
			Emp to = q.st.empByPhone(q.need("targetId"));
			if (to == null) {
				throw new StubServer.Fail("TargetNotFound");
			}
			q.out.put("messageId", deliver(q.st, from.phoneNo, to, q.need("type"), q.s("content"), q.s("extra")));
		});
		s.on("im/poll", q -> {
			Emp e = user(q);
			long after = q.l("after") == null ? 0 : q.l("after");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> m : q.st.imQueues.getOrDefault(e.phoneNo, new ArrayList<>())) {
				if ((Long) m.get("id") > after) {
					l.add(m);
				}
			}
			q.list(l);
			Long conn = q.l("connId");
			q.out.put("kicked", conn != null && !conn.equals(q.st.imConn.get(e.phoneNo)));
		});
	}

	private static Emp user(Req q) {
		Emp e = q.st.empByImToken(q.need("token"));
		if (e == null) {
			throw new StubServer.Fail("TokenIncorrect");
		}
		return e;
	}

	/** Queues a message for to; gives its id. */
	static long deliver(State st, String sender, Emp to, String type, String content, String extra) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", ++st.imSeq);
		m.put("senderUserId", sender);
		m.put("targetId", to.phoneNo);
		m.put("type", type);
		m.put("content", content);
		m.put("extra", extra);
		m.put("sentTime", System.currentTimeMillis());
		st.imQueues.computeIfAbsent(to.phoneNo, k -> new ArrayList<>()).add(m);
		return st.imSeq;
	}

	/** A server notice (extra as MainActivity reads it: msgFrom Task, System, SystemForDr, SingleChat or NewPost). */
	static void notice(State st, Emp to, JSONObject extra) {
		deliver(st, "system", to, "Text", extra.getString("content"), extra.toJSONString());
	}
}
