package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.PointRec;
import com.welvivia.stubserver.State.Post;
import com.welvivia.stubserver.State.Praise;
import com.welvivia.stubserver.State.Report;
import com.welvivia.stubserver.State.SignIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.welvivia.stubserver.State.byId;

/** PointAPI, RankingAPI and the sign-ins of OtherAPI: points from State.pointRecs, rankings within my company. */
class Points {
	static void register(StubServer s) {
		// my points, newest first, 5 a page; object = my total
		s.on("integrallist", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.pointRecs.size() - 1; i >= 0; i--) {
				PointRec r = q.st.pointRecs.get(i);
				if (r.empId.equals(me.id)) {
					JSONObject o = new JSONObject();
					o.put("integralType", r.integralType);
					o.put("occurredTime", r.occurredTime);
					o.put("integral", r.integral);
					l.add(o);
				}
			}
			q.ok(String.valueOf(sums(q, me, 0).get(me.id)));
			q.page(l, "page", 5);
		});
		// the share of my colleagues with fewer points than me, in percent
		s.on("integraldefeat", q -> {
			Emp me = q.me();
			Map<Long, Integer> sums = sums(q, me, 0);
			int less = 0;
			for (int n : sums.values()) {
				less += n < sums.get(me.id) ? 1 : 0;
			}
			q.ok(String.valueOf(sums.size() < 2 ? 0 : Math.round(100f * less / (sums.size() - 1))));
		});
		// topType All, Month or Week; 10 a page
		s.on("integraltopten", q -> {
			Emp me = q.me();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Api.startOfToday());
			if ("Month".equals(q.s("topType"))) {
				c.set(Calendar.DAY_OF_MONTH, 1);
			} else if ("Week".equals(q.s("topType"))) {
				c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			}
			Map<Long, Integer> sums = sums(q, me, "All".equals(q.s("topType")) ? 0 : c.getTimeInMillis());
			List<JSONObject> l = new ArrayList<>();
			for (Long id : ranked(sums)) {
				JSONObject o = new JSONObject();
				o.put("sumIntegral", String.valueOf(sums.get(id)));
				o.put("empVO", Api.emp(q, q.st.emp(id)));
				l.add(o);
			}
			q.page(l, "page", 10);
		});

		// likes received on posts, and daily-report tasks confirmed with 3 stars or more
		s.on("postpraisetoplist", q -> {
			Emp me = q.me();
			Map<Long, Integer> n = new HashMap<>();
			for (Praise p : q.st.praises) {
				Post post = byId(q.st.posts, p.postId);
				Emp to = post == null ? null : q.st.emp(post.creatorId);
				if (to != null && me.companyId.equals(to.companyId)) {
					n.merge(to.id, 1, Integer::sum);
				}
			}
			counts(q, n);
		});
		s.on("drthreestarscount", q -> {
			Emp me = q.me();
			Map<Long, Integer> n = new HashMap<>();
			for (Report r : q.st.reports) {
				Emp by = q.st.emp(r.creatorId);
				if ("Confirmed".equals(r.status) && r.taskStar != null && Integer.parseInt(r.taskStar) >= 3
						&& me.companyId.equals(by.companyId)) {
					n.merge(by.id, 1, Integer::sum);
				}
			}
			counts(q, n);
		});

		// sign in (signInType 0) or sign off (1, or isSignOff=true) at latValue/lngValue, label; once each a day
		s.on("signin", q -> {
			Emp me = q.me();
			SignIn si = new SignIn();
			si.empId = me.id;
			si.signInType = "1".equals(q.s("signInType")) || "true".equals(q.s("isSignOff")) ? 1 : 0;
			for (SignIn x : q.st.signIns) {
				if (x.empId.equals(me.id) && x.signInType == si.signInType && x.signInDate >= Api.startOfToday()) {
					throw new StubServer.Fail("HasSignIn");
				}
			}
			si.locationX = q.need("latValue");
			si.locationY = q.need("lngValue");
			si.label = q.s("label");
			si.signInDate = System.currentTimeMillis();
			q.st.add(q.st.signIns, si);
			q.ok(si.signInType == 0 ? q.st.earn(me, "signIn") : 0);
		});
		// my sign-ins, newest first, 10 a page
		s.on("signinlist", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.signIns.size() - 1; i >= 0; i--) {
				if (q.st.signIns.get(i).empId.equals(me.id)) {
					l.add(signIn(q, q.st.signIns.get(i)));
				}
			}
			q.page(l, "page", 10);
		});
		s.on("deletesignin", q -> {
			Emp me = q.me();
			SignIn si = byId(q.st.signIns, q.l("id"));
			if (si == null || !si.empId.equals(me.id)) {
				throw new StubServer.Fail("Error");
			}
			q.st.signIns.remove(si);
			q.ok(si.signInType == 0 ? q.st.earn(me, "deleteSign") : 0);
		});
		// the sign-ins of my company on signDate (yyyy-MM-dd, default today), earliest first; 10 a page
		s.on("signinlistall", q -> {
			Emp me = q.me();
			long day = q.s("signDate") == null ? Api.startOfToday() : new SimpleDateFormat("yyyy-MM-dd").parse(q.s("signDate")).getTime();
			List<JSONObject> l = new ArrayList<>();
			for (SignIn si : q.st.signIns) {
				Emp by = q.st.emp(si.empId);
				if (si.signInType == 0 && Api.sameDay(si.signInDate, day) && me.companyId.equals(by.companyId)) {
					l.add(signIn(q, si));
				}
			}
			q.page(l, "page", 10);
		});
	}

	/** Points since time from of each emp of my company. */
	private static Map<Long, Integer> sums(Req q, Emp me, long from) {
		Map<Long, Integer> sums = new HashMap<>();
		for (Emp e : q.st.empsOf(me.companyId)) {
			sums.put(e.id, 0);
		}
		for (PointRec r : q.st.pointRecs) {
			if (sums.containsKey(r.empId) && r.occurredTime >= from) {
				sums.merge(r.empId, r.integral, Integer::sum);
			}
		}
		return sums;
	}

	/** Emp ids by value, highest first. */
	private static List<Long> ranked(Map<Long, Integer> m) {
		List<Long> ids = new ArrayList<>(m.keySet());
		ids.sort((a, b) -> m.get(a).equals(m.get(b)) ? a.compareTo(b) : m.get(b) - m.get(a));
		return ids;
	}

	/** RankingBean {emp, count} rows, highest first; 10 a page. */
	private static void counts(Req q, Map<Long, Integer> n) {
		List<JSONObject> l = new ArrayList<>();
		for (Long id : ranked(n)) {
			JSONObject o = new JSONObject();
			o.put("emp", Api.emp(q, q.st.emp(id)));
			o.put("count", n.get(id));
			l.add(o);
		}
		q.page(l, "page", 10);
	}

	private static JSONObject signIn(Req q, SignIn si) {
		JSONObject o = new JSONObject();
		o.put("siid", si.id);
		o.put("signInDate", si.signInDate);
		o.put("signInType", si.signInType);
		o.put("label", si.label);
		o.put("locationX", si.locationX);
		o.put("locationY", si.locationY);
		o.put("emp", Api.emp(q, q.st.emp(si.empId)));
		return o;
	}
}
