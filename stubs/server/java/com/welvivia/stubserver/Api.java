package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Comment;
import com.welvivia.stubserver.State.Company;
import com.welvivia.stubserver.State.Dept;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.JoinRequest;
import com.welvivia.stubserver.State.Post;
import com.welvivia.stubserver.State.Praise;
import com.welvivia.stubserver.State.Project;
import com.welvivia.stubserver.State.Report;
import com.welvivia.stubserver.State.Stage;
import com.welvivia.stubserver.State.Task;
import com.welvivia.stubserver.State.Topic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

import static com.welvivia.stubserver.State.byId;

/** The app's JSON API: accounts, contacts, task lists, posts and daily reports; plus the JSON shapes the app parses. */
class Api {
	static void register(StubServer s) {
		// accounts
		s.on("login", q -> {
			Emp e = q.st.empByPhone(q.s("loginKey"));
			if (e == null || !e.password.equals(q.s("password"))) {
				throw new StubServer.Fail("PasswordError");
			}
			String token = UUID.randomUUID().toString();
			q.st.tokens.put(token, e.id);
			q.ok(token);
		});
		s.on("getloginemp", q -> q.ok(loginEmp(q, q.me())));
		s.on("getcurrentaccountid", q -> q.ok(String.valueOf(q.me().id)));
		s.on("getjoincompany", q -> {
			Emp me = q.me();
			JoinRequest jr = null;
			for (JoinRequest r : q.st.joinRequests) {
				if (r.empId.equals(me.id)) {
					jr = r;
				}
			}
			if (jr == null) {
				throw new StubServer.Fail("HasnotJoinAnyCompany");
			}
			q.ok(joinResult(q, jr));
		});

		// contacts
		s.on("emplist", q -> {
			List<JSONObject> l = new ArrayList<>();
			for (Emp e : q.st.empsOf(q.me().companyId)) {
				l.add(emp(q, e));
			}
			q.list(l);
		});
		s.on("offen_cooperationmates", q -> {
			// colleagues sharing the most tasks with me
			Emp me = q.me();
			Map<Long, Integer> count = new HashMap<>();
			for (Task t : q.st.tasks) {
				List<Long> people = people(t);
				if (people.contains(me.id)) {
					for (Long id : people) {
						if (!id.equals(me.id)) {
							count.merge(id, 1, Integer::sum);
						}
					}
				}
			}
			List<Long> ids = new ArrayList<>(count.keySet());
			ids.sort(Comparator.comparing((Long id) -> -count.get(id)).thenComparing(id -> id));
			List<JSONObject> l = new ArrayList<>();
			for (Long id : ids.subList(0, Math.min(10, ids.size()))) {
				l.add(emp(q, q.st.emp(id)));
			}
			q.list(l);
		});
		s.on("listgroupbydept", q -> {
			Emp me = q.me();
			List<Emp> all = q.st.empsOf(me.companyId);
			List<JSONObject> groups = new ArrayList<>();
			for (Dept d : q.st.depts) {
				if (d.companyId.equals(me.companyId)) {
					groups.add(deptGroup(q, d.id, d.name, all, me));
				}
			}
			for (Emp e : all) {
				if (byId(q.st.depts, e.deptId) == null) {
					groups.add(deptGroup(q, null, null, all, me));
					break;
				}
			}
			q.list(groups);
		});

		// task lists
		taskList(s, "mychargeall", (t, me) -> me.id.equals(t.chargeId));
		taskList(s, "myjoinedall", (t, me) -> t.participantIds.contains(me.id));
		taskList(s, "myassigneall", (t, me) -> me.id.equals(t.creatorId));

		// posts
		s.on("postlist", q -> {
			Emp me = q.me();
			List<Long> depts = q.ids("deptIds");
			List<Long> projects = q.ids("projectIds");
			List<JSONObject> l = new ArrayList<>();
			for (Post p : posts(q, me, false)) {
				if (depts.isEmpty() && projects.isEmpty()
						|| !Collections.disjoint(depts, p.deptIds) || !Collections.disjoint(projects, p.projectIds)) {
					l.add(dinamic(q, p, me));
				}
			}
			q.page(l, "page", 5);
		});
		s.on("posttoppostlist", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (Post p : posts(q, me, true)) {
				l.add(dinamic(q, p, me));
			}
			q.list(l);
		});

		// daily reports: "to me" = I am the project manager, "cc" = I am copied
		reportList(s, "submittome", (r, me) -> me.id.equals(r.managerId) && "Submited".equals(r.status));
		reportList(s, "submittomeconfirmed", (r, me) -> me.id.equals(r.managerId) && "Confirmed".equals(r.status));
		reportList(s, "submitbyme", (r, me) -> me.id.equals(r.creatorId) && !"Confirmed".equals(r.status));
		reportList(s, "submitbymeconfirmed", (r, me) -> me.id.equals(r.creatorId) && "Confirmed".equals(r.status));
		reportList(s, "cctome", (r, me) -> r.ccIds.contains(me.id) && !"Confirmed".equals(r.status));
		reportList(s, "cctomecomfired", (r, me) -> r.ccIds.contains(me.id) && "Confirmed".equals(r.status));
	}

	interface Filter<T> {
		boolean test(T t, Emp me);
	}

	/** A "*All" task list: params status (All|Finished|Processing), key, sort/orderBy, page (5 a page). */
	private static void taskList(StubServer s, String name, Filter<Task> which) {
		s.on(name, q -> {
			Emp me = q.me();
			String status = q.s("status");
			String key = q.s("key");
			List<Task> l = new ArrayList<>();
			for (Task t : q.st.tasks) {
				if (which.test(t, me) && (key == null || t.name.contains(key))
						&& !("Finished".equals(status) && t.finishDate == null)
						&& !("Processing".equals(status) && t.finishDate != null)) {
					l.add(t);
				}
			}
			l.sort(taskOrder(q.s("sort"), q.s("orderBy")));
			List<JSONObject> out = new ArrayList<>();
			for (Task t : l) {
				out.add(taskBase(q, t));
			}
			q.page(out, "page", 5);
		});
	}

	private static final Map<String, Function<Task, Comparable>> TASK_KEYS = new HashMap<>();
	static {
		TASK_KEYS.put("expireDate", t -> t.expireDate);
		TASK_KEYS.put("createDate", t -> t.createDate);
		TASK_KEYS.put("priorityLevel", t -> t.priorityLevel);
		TASK_KEYS.put("percent", t -> t.percent);
		TASK_KEYS.put("updateDate", t -> t.updateDate);
	}

	/** Sort by the named field (nulls last); the default puts open tasks first, soonest due first, then the latest finished. */
	@SuppressWarnings("unchecked")
	static Comparator<Task> taskOrder(String sort, String orderBy) {
		Function<Task, Comparable> key = TASK_KEYS.get(sort);
		Comparator<Task> c;
		if (key != null) {
			Comparator<Comparable> dir = "DESC".equalsIgnoreCase(orderBy) ? Comparator.reverseOrder() : Comparator.naturalOrder();
			c = Comparator.comparing(key, Comparator.nullsLast(dir));
		} else {
			c = Comparator.comparing((Task t) -> t.finishDate != null)
					.thenComparing(t -> t.expireDate, Comparator.nullsLast(Comparator.naturalOrder()))
					.thenComparing(t -> t.finishDate, Comparator.nullsLast(Comparator.reverseOrder()));
		}
		return c.thenComparing(t -> -t.id);
	}

	/** A daily-report list: newest first, param pageNumber (5 a page). */
	private static void reportList(StubServer s, String name, Filter<Report> which) {
		s.on(name, q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.reports.size() - 1; i >= 0; i--) {
				if (which.test(q.st.reports.get(i), me)) {
					l.add(report(q, q.st.reports.get(i)));
				}
			}
			q.page(l, "pageNumber", 5);
		});
	}

	/** Posts of my company that I may see, pinned or not, newest first. */
	static List<Post> posts(Req q, Emp me, boolean top) {
		List<Post> l = new ArrayList<>();
		for (Post p : q.st.posts) {
			if (p.isTop == top && visible(q, p, me)) {
				l.add(p);
			}
		}
		l.sort(Comparator.comparing((Post p) -> -p.createDate).thenComparing(p -> -p.id));
		return l;
	}

	static boolean visible(Req q, Post p, Emp me) {
		if (!Objects.equals(p.companyId, me.companyId)) {
			return false;
		}
		if (me.id.equals(p.creatorId) || p.deptIds.isEmpty() && p.projectIds.isEmpty() || p.deptIds.contains(me.deptId)) {
			return true;
		}
		for (Long id : p.projectIds) {
			Project pr = byId(q.st.projects, id);
			if (pr != null && (pr.memberIds.contains(me.id) || me.id.equals(pr.managerId))) {
				return true;
			}
		}
		return false;
	}

	/** Charge person, creator and participants of a task. */
	static List<Long> people(Task t) {
		List<Long> l = new ArrayList<>(t.participantIds);
		for (Long id : new Long[] {t.chargeId, t.creatorId}) {
			if (id != null && !l.contains(id)) {
				l.add(id);
			}
		}
		return l;
	}

	static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Done once finished, Delay when the due day has passed, else Process. */
	static String status(Task t) {
		if (t.finishDate != null) {
			return "Done";
		}
		return t.expireDate != null && t.expireDate < startOfToday() ? "Delay" : "Process";
	}

	static Stage stage(Req q, Long id) {
		for (Project p : q.st.projects) {
			Stage s = byId(p.stages, id);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	// ---- the JSON shapes the app parses ----

	/** Emp as every person object: path = headImg, deptIds a String array. */
	static JSONObject emp(Req q, Emp e) {
		if (e == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		Dept d = byId(q.st.depts, e.deptId);
		Company c = byId(q.st.companies, e.companyId);
		o.put("id", e.id);
		o.put("empId", e.id);
		o.put("uuid", e.uuid);
		o.put("name", e.name);
		o.put("headImg", q.abs(e.headImg));
		o.put("path", q.abs(e.headImg));
		o.put("phoneNo", e.phoneNo);
		o.put("deptName", d == null ? null : d.name);
		o.put("deptIds", d == null ? new String[0] : new String[] {String.valueOf(d.id)});
		o.put("positionName", e.positionName);
		o.put("roleCode", e.roleCode);
		o.put("companyId", e.companyId);
		if (c != null) {
			o.put("companyName", c.name);
			o.put("companyLogo", q.abs(c.logo));
			o.put("companySchema", c.schema);
		}
		return o;
	}

	/** The logged-in user: emp plus imToken and the counters of the tasks in my charge (numeric Strings). */
	static JSONObject loginEmp(Req q, Emp e) {
		JSONObject o = emp(q, e);
		int all = 0, done = 0;
		for (Task t : q.st.tasks) {
			if (e.id.equals(t.chargeId)) {
				all++;
				done += t.finishDate != null ? 1 : 0;
			}
		}
		o.put("imToken", e.imToken);
		o.put("allTaskCount", String.valueOf(all));
		o.put("completeTaskCount", String.valueOf(done));
		o.put("doingTaskCount", String.valueOf(all - done));
		return o;
	}

	static List<JSONObject> emps(Req q, List<Long> ids) {
		List<JSONObject> l = new ArrayList<>();
		for (Long id : ids) {
			l.add(emp(q, q.st.emp(id)));
		}
		return l;
	}

	/** {id, name} of a dept, project, stage or tag. */
	static JSONObject named(Long id, String name) {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", name);
		return o;
	}

	static JSONObject joinResult(Req q, JoinRequest jr) {
		Company c = byId(q.st.companies, jr.companyId);
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(jr.id));
		o.put("companyVO", named(c.id, c.name));
		return o;
	}

	private static JSONObject deptGroup(Req q, Long deptId, String name, List<Emp> all, Emp me) {
		List<JSONObject> members = new ArrayList<>();
		for (Emp e : all) {
			if (Objects.equals(e.deptId, deptId) || deptId == null && byId(q.st.depts, e.deptId) == null) {
				members.add(emp(q, e));
			}
		}
		JSONObject o = new JSONObject();
		o.put("id", deptId);
		o.put("name", name);
		o.put("isMyDept", String.valueOf(Objects.equals(deptId, me.deptId)));
		o.put("empCount", String.valueOf(members.size()));
		o.put("empVOs", members);
		return o;
	}

	/** TaskBase, the task list row. */
	static JSONObject taskBase(Req q, Task t) {
		Emp charge = q.st.emp(t.chargeId);
		Project p = byId(q.st.projects, t.projectId);
		Stage s = stage(q, t.stageId);
		List<String> names = new ArrayList<>();
		for (Long id : t.participantIds) {
			names.add(q.st.emp(id).name);
		}
		List<String> tags = new ArrayList<>();
		for (Long id : t.tagIds) {
			tags.add(byId(q.st.tags, id).name);
		}
		int topics = 0, files = 0;
		for (Topic tp : q.st.topics) {
			if (tp.taskId.equals(t.id)) {
				topics++;
				files += "File".equals(tp.msgType) ? 1 : 0;
			}
		}
		JSONObject o = new JSONObject();
		o.put("taskId", t.id);
		o.put("taskName", t.name);
		o.put("chargeHeadImg", charge == null ? null : q.abs(charge.headImg));
		o.put("projectName", p == null ? null : p.name);
		o.put("projectStage", s == null ? null : named(s.id, s.name));
		o.put("remark", t.remark);
		o.put("status", status(t));
		o.put("createDate", t.createDate);
		o.put("expireDate", t.expireDate);
		o.put("finishDate", t.finishDate);
		o.put("pEmpNames", names);
		o.put("tagNames", tags);
		o.put("topicCount", topics);
		o.put("fileCount", files);
		return o;
	}

	/** Dinamic (a post) as seen by me: the first 5 comments, newest first. */
	static JSONObject dinamic(Req q, Post p, Emp me) {
		List<JSONObject> comments = new ArrayList<>();
		for (int i = q.st.comments.size() - 1; i >= 0; i--) {
			if (q.st.comments.get(i).postId.equals(p.id)) {
				comments.add(comment(q, q.st.comments.get(i)));
			}
		}
		List<JSONObject> praises = new ArrayList<>();
		boolean mine = false;
		for (int i = q.st.praises.size() - 1; i >= 0; i--) {
			Praise pr = q.st.praises.get(i);
			if (pr.postId.equals(p.id)) {
				JSONObject o = new JSONObject();
				o.put("praiseId", pr.id);
				o.put("praiser", emp(q, q.st.emp(pr.empId)));
				praises.add(o);
				mine |= pr.empId.equals(me.id);
			}
		}
		List<JSONObject> depts = new ArrayList<>(), projects = new ArrayList<>(), images = new ArrayList<>();
		for (Long id : p.deptIds) {
			depts.add(named(id, byId(q.st.depts, id).name));
		}
		for (Long id : p.projectIds) {
			projects.add(named(id, byId(q.st.projects, id).name));
		}
		for (int i = 0; i < p.images.size(); i++) {
			JSONObject a = new JSONObject();
			a.put("id", i + 1);
			a.put("isPicture", true);
			a.put("fullPathAbbr", q.abs(p.thumbs.get(i)));
			a.put("fullPathOriginal", q.abs(p.images.get(i)));
			a.put("allPath", q.abs(p.images.get(i)));
			images.add(a);
		}
		JSONObject o = new JSONObject();
		o.put("postId", p.id);
		o.put("creator", emp(q, q.st.emp(p.creatorId)));
		o.put("content", p.content);
		o.put("createDate", p.createDate);
		o.put("source", p.source);
		o.put("isTop", p.isTop);
		o.put("isPraise", mine);
		o.put("commentsCount", comments.size());
		o.put("comments", new JSONArray(new ArrayList<Object>(comments.subList(0, Math.min(5, comments.size())))));
		o.put("praisedCount", praises.size());
		o.put("praises", praises);
		o.put("depts", depts);
		o.put("projects", projects);
		o.put("attachments", images);
		return o;
	}

	/** Comment (sic: commentid, conntent), with the comment it answers as reComment. */
	static JSONObject comment(Req q, Comment c) {
		JSONObject o = new JSONObject();
		o.put("commentid", c.id);
		o.put("conntent", c.content);
		o.put("creator", emp(q, q.st.emp(c.creatorId)));
		o.put("createDate", c.createDate);
		Comment re = byId(q.st.comments, c.replyToId);
		if (re != null) {
			JSONObject r = new JSONObject();
			r.put("commentid", re.id);
			r.put("conntent", re.content);
			r.put("creator", emp(q, q.st.emp(re.creatorId)));
			r.put("createDate", re.createDate);
			o.put("reComment", r);
		}
		return o;
	}

	/** DailyReport: workProject is never null; sumHours = the creator's hours of that day. */
	static JSONObject report(Req q, Report r) {
		Project p = byId(q.st.projects, r.projectId);
		Stage s = stage(q, r.stageId);
		double sum = 0;
		for (Report x : q.st.reports) {
			if (x.creatorId.equals(r.creatorId) && sameDay(x.reportDate, r.reportDate) && x.realCostTime != null) {
				sum += x.realCostTime;
			}
		}
		JSONObject o = new JSONObject();
		o.put("dailyTaskId", r.id);
		o.put("creator", emp(q, q.st.emp(r.creatorId)));
		o.put("reportDate", r.reportDate);
		o.put("realCostTime", r.realCostTime == null ? null : String.valueOf(r.realCostTime));
		o.put("taskName", r.taskName);
		o.put("remark", r.remark);
		o.put("status", r.status);
		o.put("workProject", p == null ? named(null, "") : named(p.id, p.name));
		o.put("projectManager", emp(q, q.st.emp(r.managerId)));
		o.put("cc", emps(q, r.ccIds));
		o.put("confirmCostTime", r.confirmCostTime == null ? null : String.valueOf(r.confirmCostTime));
		o.put("comments", r.comments);
		o.put("taskStar", r.taskStar);
		o.put("confirmDate", r.confirmDate);
		o.put("sumHours", String.valueOf(sum));
		o.put("projectStage", s == null ? null : named(s.id, s.name));
		return o;
	}

	static boolean sameDay(long a, long b) {
		Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
		x.setTimeInMillis(a);
		y.setTimeInMillis(b);
		return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
	}
}
