/*
 * Registers handlers on the stub server for routes outside the JSON API, reading and writing the
 * shared state that each request carries. Stored files are served by their request path, with a
 * 404 and empty body when absent. Places are sorted by great-circle distance in metres from the
 * given point, then filtered and paged or reduced to the nearest one. The robot route returns a
 * fixed greeting or echoes its input. Feedback is appended to the state. The remaining pages are
 * HTML built from tasks, departments, employees, point rules or payments, with stored text escaped
 * before insertion.
 */
package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Company;
import com.welvivia.stubserver.State.Dept;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Payment;
import com.welvivia.stubserver.State.Place;
import com.welvivia.stubserver.State.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.welvivia.stubserver.State.byId;

/** Everything that is not the JSON API: stored files, places search, the robot's outside API, feedback and the web pages. */
class Web {
	static void register(StubServer s) {
		s.under("/files/", q -> {
			byte[] data = q.st.files.get(q.ex.getRequestURI().getPath());
			String path = q.ex.getRequestURI().getPath().toLowerCase();
			String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
			q.raw(data == null ? 404 : 200, type, data == null ? new byte[0] : data);
		});

		// places, nearest first: keyword filters title and address; 20 a page
		s.on("poi/search", q -> {
			double lat = Double.parseDouble(q.need("lat")), lng = Double.parseDouble(q.need("lng"));
			String key = q.s("keyword");
			List<JSONObject> l = new ArrayList<>();
			for (Place p : nearest(q, lat, lng)) {
				if (key == null || p.title.contains(key) || p.snippet.contains(key)) {
					l.add(place(p, lat, lng));
				}
			}
			q.page(l, "page", 20);
		});
		s.on("poi/regeocode", q -> {
			double lat = Double.parseDouble(q.need("lat")), lng = Double.parseDouble(q.need("lng"));
			Place p = nearest(q, lat, lng).get(0);
			JSONObject o = place(p, lat, lng);
			o.put("formatAddress", p.snippet + p.title);
			q.ok(o);
		});

		// the robot's outside API (tuling): a plain text answer
		s.on("openapi/api", q -> {
			JSONObject o = new JSONObject();
			o.put("code", 100000);
			o.put("text", q.s("info") == null ? "你好，我是小新" : "小新收到：" + q.s("info"));
			q.raw(200, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
		});

		s.on("feedback", q -> {
			Emp e = q.user();
			q.st.feedback.add((e == null ? "" : e.name + "：") + q.need("content")
					+ (q.s("contact") == null ? "" : "（" + q.s("contact") + "）"));
			q.ok(q.st.feedback.size());
		});

		s.on("taskwebview", q -> {
			Emp me = q.me();
			StringBuilder b = new StringBuilder("<table border=1><tr><th></th><th>全部</th><th>已完成</th><th>进行中</th><th>已延期</th></tr>");
			String[] names = {"我负责的", "我参与的", "我分配的"};
			for (int i = 0; i < 3; i++) {
				int[] n = new int[4];
				for (Task t : q.st.tasks) {
					Long who = i == 0 ? t.chargeId : i == 2 ? t.creatorId : t.participantIds.contains(me.id) ? me.id : null;
					if (me.id.equals(who)) {
						String st = Api.status(t);
						n[0]++;
						n["Done".equals(st) ? 1 : "Process".equals(st) ? 2 : 3]++;
					}
				}
				b.append("<tr><td>").append(names[i]).append("</td><td>").append(n[0]).append("</td><td>").append(n[1])
						.append("</td><td>").append(n[2]).append("</td><td>").append(n[3]).append("</td></tr>");
			}
			html(q, "任务统计", b.append("</table>").toString());
		});
		s.on("computermm", q -> {
			Emp me = q.me();
			Company c = byId(q.st.companies, me.companyId);
			List<Emp> all = q.st.empsOf(me.companyId);
			StringBuilder b = new StringBuilder("<p>企业：" + esc(c.name) + "</p><p>员工：" + all.size() + "人</p><ul>");
			for (Dept d : q.st.depts) {
				if (d.companyId.equals(c.id)) {
					int n = 0;
					for (Emp e : all) {
						n += d.id.equals(e.deptId) ? 1 : 0;
					}
					b.append("<li>").append(esc(d.name)).append("：").append(n).append("人</li>");
				}
			}
			b.append("</ul><p>管理员：");
			for (Emp e : all) {
				b.append("ADMIN".equals(e.roleCode) ? esc(e.name) + " " : "");
			}
			html(q, "电脑管理", b.append("</p><p>请在电脑浏览器中打开 ").append(esc(q.abs("/computermm"))).append(" 管理企业。</p>").toString());
		});
		s.on("integral_rules", q -> {
			StringBuilder b = new StringBuilder("<table border=1><tr><th>操作</th><th>积分</th></tr>");
			for (Map.Entry<String, Integer> r : State.POINTS.entrySet()) {
				b.append("<tr><td>").append(State.POINT_NAMES.get(r.getKey())).append("</td><td>")
						.append(r.getValue() > 0 ? "+" : "").append(r.getValue()).append("</td></tr>");
			}
			html(q, "积分规则", b.append("</table>").toString());
		});
		// payment detail (account/weixin/toWeixinDetail?basicInfoId=&openId=<token>); other pages just name themselves
		s.under("/web/", q -> {
			String path = q.ex.getRequestURI().getPath();
			if (!path.endsWith("/toWeixinDetail")) {
				html(q, path.substring(5), "<p>" + esc(path.substring(5)) + "</p>");
				return;
			}
			Payment p = byId(q.st.payments, q.l("basicInfoId"));
			if (p == null) {
				html(q, "报销详情", "<p>单据不存在</p>");
				return;
			}
			html(q, "报销详情", "<table border=1><tr><td>单号</td><td>" + esc(p.refNo) + "</td></tr><tr><td>申请人</td><td>"
					+ esc(q.st.emp(p.applicantId).name) + "</td></tr><tr><td>申请日期</td><td>" + esc(p.applicationDate)
					+ "</td></tr><tr><td>金额</td><td>" + esc(p.amount) + "</td></tr><tr><td>类型</td><td>" + esc(p.requestType)
					+ "</td></tr><tr><td>状态</td><td>" + esc(p.status) + "</td></tr></table>");
		});
	}

	static List<Place> nearest(Req q, double lat, double lng) {
		List<Place> l = new ArrayList<>(q.st.places);
		l.sort(Comparator.comparingDouble(p -> distance(p, lat, lng)));
		return l;
	}

	/** Metres between p and (lat, lng). */
	static double distance(Place p, double lat, double lng) {
		double dLat = Math.toRadians(p.lat - lat), dLng = Math.toRadians(p.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static JSONObject place(Place p, double lat, double lng) {
		JSONObject o = new JSONObject();
		o.put("id", p.id);
		o.put("title", p.title);
		o.put("snippet", p.snippet);
		o.put("lat", p.lat);
		o.put("lng", p.lng);
		o.put("distance", Math.round(distance(p, lat, lng)));
		return o;
	}

	static void html(Req q, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
		q.raw(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
