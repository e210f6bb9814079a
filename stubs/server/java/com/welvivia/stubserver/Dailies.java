package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Dept;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Project;
import com.welvivia.stubserver.State.Report;
import com.welvivia.stubserver.State.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.welvivia.stubserver.State.byId;

/** DailyReportAPI: writing, reading, confirming, returning, fixing and deleting daily reports; my report route. */
class Dailies {
	static void register(StubServer s) {
		// tasks that can go into today's report: mine (in charge or taking part), open or finished today; 10 a page
		s.on("filtertasks", q -> {
			Emp me = q.me();
			String key = q.s("key");
			List<Task> l = new ArrayList<>();
			for (Task t : q.st.tasks) {
				if ((me.id.equals(t.chargeId) || t.participantIds.contains(me.id)) && (key == null || t.name.contains(key))
						&& (t.finishDate == null || t.finishDate >= Api.startOfToday())) {
					l.add(t);
				}
			}
			l.sort(Api.taskOrder(q.s("sort"), q.s("orderBy")));
			List<JSONObject> out = new ArrayList<>();
			for (Task t : l) {
				out.add(Api.taskBase(q, t));
			}
			q.page(out, "page", 10);
		});

		// today's report: one row per dtask[i]; one report a day
		s.on("createtask", q -> {
			Emp me = q.me();
			for (Report r : q.st.reports) {
				if (r.creatorId.equals(me.id) && Api.sameDay(r.reportDate, System.currentTimeMillis())) {
					throw new StubServer.Fail("TodayHasDailyReport");
				}
			}
			List<Report> add = new ArrayList<>();
			for (int i = 0; q.s("dtask[" + i + "].taskId") != null; i++) {
				Task t = byId(q.st.tasks, q.l("dtask[" + i + "].taskId"));
				if (t == null) {
					throw new StubServer.Fail("TaskNotFound");
				}
				Report r = new Report();
				r.creatorId = me.id;
				r.taskId = t.id;
				r.projectId = t.projectId;
				r.stageId = t.stageId;
				r.managerId = manager(q, me, t);
				for (Long id : t.participantIds) {
					if (!id.equals(me.id) && !id.equals(r.managerId)) {
						r.ccIds.add(id);
					}
				}
				r.taskName = q.need("dtask[" + i + "].taskName");
				r.realCostTime = hours(q, "dtask[" + i + "].realCostTime");
				r.remark = q.s("dtask[" + i + "].remark");
				r.status = "Submited";
				r.reportDate = System.currentTimeMillis();
				add.add(r);
			}
			if (add.isEmpty()) {
				throw new StubServer.Fail("ParamError");
			}
			for (Report r : add) {
				q.st.add(q.st.reports, r);
				notice(q, r, r.managerId, "提交了日报：", "submitToMe");
			}
		});

		s.on("look", q -> {
			q.me();
			q.ok(Api.report(q, report(q)));
		});

		// the project manager confirms with hours and a rating
		s.on("dopass", q -> {
			Report r = toMe(q);
			r.status = "Confirmed";
			r.confirmCostTime = hours(q, "confirmCostTime");
			r.taskStar = String.valueOf(q.i("reportStar", 0));
			r.comments = q.s("comments");
			r.confirmDate = System.currentTimeMillis();
		});
		s.on("doreturn", q -> {
			Report r = toMe(q);
			if (q.s("comments") == null) {
				throw new StubServer.Fail("CommentsRequired");
			}
			r.status = "Return";
			r.comments = q.s("comments");
			notice(q, r, r.creatorId, "退回了日报：", "submitByMe");
		});

		// the creator fixes a returned report and submits it again
		s.on("update", q -> {
			Report r = myReturned(q);
			r.taskName = q.need("taskName");
			r.realCostTime = hours(q, "realCostTime");
			r.remark = q.s("remark");
			r.status = "Submited";
			r.comments = null;
			notice(q, r, r.managerId, "重新提交了日报：", "submitToMe");
		});
		s.on("deletedaily", q -> q.st.reports.remove(myReturned(q)));

		// my confirmed reports by day, newest day first (5 days a page); object = all my confirmed hours
		s.on("dailyline", q -> {
			Emp me = q.me();
			double sum = 0;
			Map<Long, List<JSONObject>> days = new LinkedHashMap<>();
			for (int i = q.st.reports.size() - 1; i >= 0; i--) {
				Report r = q.st.reports.get(i);
				if (r.creatorId.equals(me.id) && "Confirmed".equals(r.status)) {
					sum += r.confirmCostTime == null ? 0 : r.confirmCostTime;
					days.computeIfAbsent(day(r.reportDate), k -> new ArrayList<>()).add(Api.report(q, r));
				}
			}
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Long, List<JSONObject>> d : days.entrySet()) {
				JSONObject o = new JSONObject();
				o.put("reportDate", String.valueOf(d.getKey()));
				o.put("dailyTasks", d.getValue());
				l.add(o);
			}
			q.ok(String.valueOf(sum));
			q.page(l, "page", 5);
		});
	}

	/** Who confirms a report of task t: the project manager, else my dept manager, else the task's creator. */
	private static Long manager(Req q, Emp me, Task t) {
		Project p = byId(q.st.projects, t.projectId);
		Dept d = byId(q.st.depts, me.deptId);
		return p != null && p.managerId != null ? p.managerId : d != null && d.managerId != null ? d.managerId : t.creatorId;
	}

	/** Start of the day of t. */
	private static long day(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static Double hours(Req q, String k) {
		try {
			return Double.valueOf(q.need(k));
		} catch (NumberFormatException e) {
			throw new StubServer.Fail("ParamError");
		}
	}

	private static Report report(Req q) {
		Report r = byId(q.st.reports, q.l("dailyTaskId"));
		if (r == null) {
			throw new StubServer.Fail("NotFoundDt");
		}
		return r;
	}

	/** A report submitted to me, waiting for my confirmation. */
	private static Report toMe(Req q) {
		Emp me = q.me();
		Report r = report(q);
		if (!me.id.equals(r.managerId)) {
			throw new StubServer.Fail("NotYourDailyReport");
		}
		if (!"Submited".equals(r.status)) {
			throw new StubServer.Fail("DailyReportProcessed");
		}
		return r;
	}

	/** My own report that was returned. */
	private static Report myReturned(Req q) {
		Emp me = q.me();
		Report r = report(q);
		if (!me.id.equals(r.creatorId)) {
			throw new StubServer.Fail("NotYourDailyReport");
		}
		if (!"Return".equals(r.status)) {
			throw new StubServer.Fail("DailyReportNotReturned");
		}
		return r;
	}

	/** IM notice SystemForDr to emp toId about r, from me; tab is the list it belongs to on that side. */
	private static void notice(Req q, Report r, Long toId, String what, String tab) {
		Emp me = q.me(), to = q.st.emp(toId);
		if (to == null || to.id.equals(me.id) || !Messages.enabled(q.st, to, "3")) {
			return;
		}
		JSONObject x = new JSONObject();
		x.put("msgFrom", "SystemForDr");
		x.put("content", me.name + what + r.taskName);
		x.put("taskName", r.taskName);
		x.put("reportId", r.id);
		x.put("reportTab", tab);
		x.put("authorId", me.id);
		x.put("authorName", me.name);
		x.put("authorHeadImage", q.abs(me.headImg));
		x.put("createTime", System.currentTimeMillis());
		Im.notice(q.st, to, x);
	}
}
