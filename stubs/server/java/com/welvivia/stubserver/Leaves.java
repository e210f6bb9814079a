/*
 * Keeps leave requests in the shared State and moves each one along the company flow chosen by its
 * hours. flow takes the first flow whose range (minHours, maxHours] holds the hours, and refuses
 * it if any route has no approver. A request's progress is only the length of passedBy, which
 * points at the route now waiting, so waiting, routes and the leave view all read the current step
 * from it. Submitting checks for overlap with the applicant's leaves that were not returned, and
 * checks that type's yearly hours, counted by start year. Notices go out through Im.notice as
 * System messages.
 */
package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Dept;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Leave;
import com.welvivia.stubserver.State.LeaveFlow;
import com.welvivia.stubserver.State.LeaveLog;
import com.welvivia.stubserver.State.LeaveType;
import com.welvivia.stubserver.State.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.welvivia.stubserver.State.byId;

/** LeaveAPI: leave types, requests and their way along the approval flow that their hours select. */
class Leaves {
	static void register(StubServer s) {
		s.on("leavetypelist", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (LeaveType t : q.st.leaveTypes) {
				if (t.companyId.equals(me.companyId)) {
					l.add(Api.named(t.id, t.name));
				}
			}
			q.list(l);
		});
		s.on("leavesearchflow", q -> {
			Emp me = q.me();
			Dept d = dept(q, me, q.l("deptId"));
			LeaveFlow f = flow(q, d, Double.parseDouble(q.need("hours")));
			JSONObject o = new JSONObject();
			o.put("id", null);
			o.put("status", null);
			o.put("routes", routes(q, f, d.id, null));
			o.put("logs", new ArrayList<>());
			o.put("details", new ArrayList<>());
			q.ok(o);
		});
		// submits a leave request (the app's only caller of the "type create" URL)
		s.on("leavetypecreate", q -> {
			Emp me = q.me();
			Dept d = dept(q, me, q.l("dept.id"));
			LeaveType t = byId(q.st.leaveTypes, q.l("leaveType.id"));
			if (t == null || !t.companyId.equals(me.companyId)) {
				throw new StubServer.Fail("ParamError");
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Leave l = new Leave();
			l.startDate = df.parse(q.need("startDate")).getTime();
			l.endDate = df.parse(q.need("endDate")).getTime();
			l.hours = Double.parseDouble(q.need("hours"));
			LeaveFlow f = flow(q, d, l.hours);
			Calendar year = Calendar.getInstance();
			year.setTimeInMillis(l.startDate);
			double used = 0;
			for (Leave x : q.st.leaves) {
				if (x.applicantId.equals(me.id) && !"Return".equals(x.status)) {
					if (x.startDate < l.endDate && l.startDate < x.endDate) {
						throw new StubServer.Fail("HasLeaveDate");
					}
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(x.startDate);
					used += x.leaveTypeId.equals(t.id) && c.get(Calendar.YEAR) == year.get(Calendar.YEAR) ? x.hours : 0;
				}
			}
			if (t.hoursPerYear != null && used + l.hours > t.hoursPerYear) {
				throw new StubServer.Fail("NotHasDay");
			}
			l.companyId = me.companyId;
			l.applicantId = me.id;
			l.deptId = d.id;
			l.leaveTypeId = t.id;
			l.flowId = f.id;
			l.reason = q.s("reason");
			l.ccIds = q.ids("copiesIds");
			l.status = "Processing";
			l.createDate = System.currentTimeMillis();
			log(l, me, "Submit", null);
			q.st.add(q.st.leaves, l);
			tell(q, approvers(q, f.routes.get(0), d.id), me, me.name + "提交了请假申请，请审批");
			q.ok(l.id);
		});
		s.on("leavelook", q -> q.ok(leave(q, find(q, q.me()))));
		s.on("leavemylist", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (Leave x : newestFirst(q)) {
				if (x.applicantId.equals(me.id)) {
					l.add(detail(q, x));
				}
			}
			q.page(l, "page", 5);
		});
		// status wait (waiting for me), approved (decided by me) or cc (copied to me)
		s.on("leaveapprovelist", q -> {
			Emp me = q.me();
			String status = q.need("status");
			List<JSONObject> l = new ArrayList<>();
			for (Leave x : newestFirst(q)) {
				boolean decided = false;
				for (LeaveLog g : x.logs) {
					decided |= g.empId.equals(me.id) && !"Submit".equals(g.status);
				}
				if ("wait".equals(status) && waiting(q, x).contains(me.id) || "approved".equals(status) && decided
						|| "cc".equals(status) && x.ccIds.contains(me.id)) {
					l.add(detail(q, x));
				}
			}
			q.page(l, "page", 5);
		});
		// approveStatus Pass (on to the next route, Completed after the last) or Return (needs approvalComments)
		s.on("leaveapprove", q -> {
			Emp me = q.me();
			Leave l = find(q, me);
			if (!waiting(q, l).contains(me.id)) {
				throw new StubServer.Fail("NotWaitingApprover");
			}
			String comments = q.s("approvalComments");
			Emp applicant = q.st.emp(l.applicantId);
			List<Route> routes = byId(q.st.leaveFlows, l.flowId).routes;
			if ("Pass".equals(q.s("approveStatus"))) {
				l.passedBy.add(me.id);
				l.passedAt.add(System.currentTimeMillis());
				log(l, me, "Pass", comments);
				// With a flow of two routes, the first Pass makes passedBy one long, so the second
				// route's approvers are told. The second Pass makes it two, equal to the route
				// count, and the leave is Completed.
				if (l.passedBy.size() < routes.size()) {
					tell(q, approvers(q, routes.get(l.passedBy.size()), l.deptId), applicant, applicant.name + "提交了请假申请，请审批");
				} else {
					l.status = "Completed";
					tell(q, Collections.singletonList(applicant.id), me, "您的请假申请已审批通过");
				}
			} else if ("Return".equals(q.s("approveStatus"))) {
				if (comments == null) {
					throw new StubServer.Fail("NeedApprovalComments");
				}
				l.status = "Return";
				log(l, me, "Return", comments);
				tell(q, Collections.singletonList(applicant.id), me, "您的请假申请被退回：" + comments);
			} else {
				throw new StubServer.Fail("ParamError");
			}
		});
	}

	/** A dept of my company. */
	private static Dept dept(Req q, Emp me, Long id) {
		Dept d = byId(q.st.depts, id);
		if (d == null || !d.companyId.equals(me.companyId)) {
			throw new StubServer.Fail("ParamError");
		}
		return d;
	}

	/** The company's flow for these hours; NotHasFlow when none fits or a route has nobody to approve. */
	private static LeaveFlow flow(Req q, Dept d, double hours) {
		for (LeaveFlow f : q.st.leaveFlows) {
			if (f.companyId.equals(d.companyId) && f.minHours < hours && hours <= f.maxHours) {
				for (Route r : f.routes) {
					if (approvers(q, r, d.id).isEmpty()) {
						throw new StubServer.Fail("NotHasFlow");
					}
				}
				return f;
			}
		}
		throw new StubServer.Fail("NotHasFlow");
	}

	private static List<Long> approvers(Req q, Route r, Long deptId) {
		if ("DeptManager".equals(r.approver)) {
			Dept d = byId(q.st.depts, deptId);
			return d == null || d.managerId == null ? new ArrayList<>() : Collections.singletonList(d.managerId);
		}
		return r.approverIds;
	}

	/** Who has to decide on l now (nobody once it is no longer Processing). */
	private static List<Long> waiting(Req q, Leave l) {
		return "Processing".equals(l.status)
				? approvers(q, byId(q.st.leaveFlows, l.flowId).routes.get(l.passedBy.size()), l.deptId) : new ArrayList<>();
	}

	private static Leave find(Req q, Emp me) {
		Leave l = byId(q.st.leaves, q.l("id"));
		if (l == null || !l.companyId.equals(me.companyId)) {
			throw new StubServer.Fail("Error");
		}
		return l;
	}

	private static List<Leave> newestFirst(Req q) {
		List<Leave> l = new ArrayList<>(q.st.leaves);
		Collections.reverse(l);
		return l;
	}

	private static void log(Leave l, Emp who, String status, String content) {
		LeaveLog g = new LeaveLog();
		g.empId = who.id;
		g.status = status;
		g.content = content;
		g.createDate = System.currentTimeMillis();
		l.logs.add(g);
	}

	/** A System notice from author to each of ids (but the author and those who turned system messages off). */
	private static void tell(Req q, List<Long> ids, Emp author, String content) {
		for (Long id : ids) {
			Emp to = q.st.emp(id);
			if (to == null || id.equals(author.id) || !Messages.enabled(q.st, to, "3")) {
				continue;
			}
			JSONObject x = new JSONObject();
			x.put("msgFrom", "System");
			x.put("authorId", author.id);
			x.put("authorName", author.name);
			x.put("authorHeadImage", q.abs(author.headImg));
			x.put("content", content);
			x.put("createTime", System.currentTimeMillis());
			Im.notice(q.st, to, x);
		}
	}

	// ---- the JSON shapes: Leave, LeaveDetail, LeaveRoute, LeaveLog ----

	/** The routes of flow f for dept deptId; with a leave, the passed ones, the pending one and the one it was returned at. */
	private static List<JSONObject> routes(Req q, LeaveFlow f, Long deptId, Leave l) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < f.routes.size(); i++) {
			JSONObject o = new JSONObject();
			o.put("name", f.routes.get(i).name);
			o.put("watingApprover", Api.emps(q, approvers(q, f.routes.get(i), deptId)));
			if (l != null && i < l.passedBy.size()) {
				o.put("status", "Pass");
				o.put("approver", Api.emp(q, q.st.emp(l.passedBy.get(i))));
				o.put("updateDate", l.passedAt.get(i));
			} else if (l != null && i == l.passedBy.size()) {
				o.put("status", "Processing".equals(l.status) ? "Pending" : l.status);
			}
			out.add(o);
		}
		return out;
	}

	private static JSONObject leave(Req q, Leave l) {
		JSONObject o = shallow(q, l);
		Dept d = byId(q.st.depts, l.deptId);
		List<JSONObject> routes = routes(q, byId(q.st.leaveFlows, l.flowId), l.deptId, l);
		List<JSONObject> logs = new ArrayList<>();
		for (LeaveLog g : l.logs) {
			JSONObject x = new JSONObject();
			x.put("createDate", g.createDate);
			x.put("submit", Api.emp(q, q.st.emp(g.empId)));
			x.put("status", g.status);
			x.put("logContent", g.content);
			logs.add(x);
		}
		o.put("dept", Api.named(d.id, d.name));
		o.put("currentRoute", "Processing".equals(l.status) ? routes.get(l.passedBy.size()) : null);
		o.put("details", Collections.singletonList(detail(q, l)));
		o.put("routes", routes);
		o.put("logs", logs);
		return o;
	}

	private static JSONObject shallow(Req q, Leave l) {
		JSONObject o = new JSONObject();
		o.put("id", l.id);
		o.put("applicant", Api.emp(q, q.st.emp(l.applicantId)));
		o.put("createDate", l.createDate);
		o.put("status", l.status);
		return o;
	}

	private static JSONObject detail(Req q, Leave l) {
		LeaveType t = byId(q.st.leaveTypes, l.leaveTypeId);
		JSONObject o = new JSONObject();
		o.put("hours", l.hours);
		o.put("leaveType", Api.named(t.id, t.name));
		o.put("startDate", l.startDate);
		o.put("endDate", l.endDate);
		o.put("reason", l.reason);
		o.put("leave", shallow(q, l));
		return o;
	}
}
