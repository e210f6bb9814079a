package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Dept;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Project;
import com.welvivia.stubserver.State.Report;
import com.welvivia.stubserver.State.Stage;
import com.welvivia.stubserver.State.Tag;
import com.welvivia.stubserver.State.Task;
import com.welvivia.stubserver.State.Topic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static com.welvivia.stubserver.State.byId;

/** Tasks and their discussions (topics with uploads), tags, projects, departments and the task calendar feed. */
class Tasks {
	static void register(StubServer s) {
		// the task lists besides the "*All" ones: open (no suffix) or finished
		list(s, "mycharge", (t, me) -> me.id.equals(t.chargeId) && t.finishDate == null);
		list(s, "mychargefinish", (t, me) -> me.id.equals(t.chargeId) && t.finishDate != null);
		list(s, "myjoined", (t, me) -> t.participantIds.contains(me.id) && t.finishDate == null);
		list(s, "myjoinedfinish", (t, me) -> t.participantIds.contains(me.id) && t.finishDate != null);
		list(s, "myassigne", (t, me) -> me.id.equals(t.creatorId) && t.finishDate == null);
		list(s, "myassignefinish", (t, me) -> me.id.equals(t.creatorId) && t.finishDate != null);

		s.on("looktask", q -> {
			Task t = byId(q.st.tasks, q.l("id"));
			q.ok(t == null || !Objects.equals(t.companyId, q.me().companyId) ? null : task(q, t));
		});
		s.on("task_create", q -> {
			Emp me = q.me();
			Task t = new Task();
			t.companyId = me.companyId;
			t.creatorId = me.id;
			t.createDate = System.currentTimeMillis();
			fill(q, t);
			q.st.add(q.st.tasks, t);
			q.st.earn(me, "careteTask");
			// a system message to the people it was given to
			for (Long id : Api.people(t)) {
				Emp to = q.st.emp(id);
				if (!id.equals(me.id) && Messages.enabled(q.st, to, "3")) {
					JSONObject x = new JSONObject();
					x.put("msgFrom", "System");
					x.put("content", me.name + "给您分配了任务：" + t.name);
					x.put("taskId", t.id);
					x.put("taskName", t.name);
					x.put("authorId", me.id);
					x.put("authorName", me.name);
					x.put("createTime", t.createDate);
					Im.notice(q.st, to, x);
				}
			}
			q.ok(t.id.intValue()); // the app casts it to Integer
		});
		s.on("task_update", q -> fill(q, mine(q, q.l("taskId"))));
		s.on("task_finish", q -> {
			Task t = mine(q, q.l("id"));
			if (t.finishDate != null) {
				throw new StubServer.Fail("TaskHasFinished");
			}
			t.finishDate = t.updateDate = System.currentTimeMillis();
			q.st.earn(q.me(), "completedTask");
		});
		s.on("task_restart", q -> {
			Task t = mine(q, q.l("id"));
			if (t.finishDate == null) {
				throw new StubServer.Fail("TaskNotFinished");
			}
			t.finishDate = null;
			t.updateDate = System.currentTimeMillis();
			q.st.earn(q.me(), "restartTask");
		});
		s.on("task_delete", q -> {
			Task t = mine(q, q.l("id"));
			for (Report r : q.st.reports) {
				if (t.id.equals(r.taskId)) {
					throw new StubServer.Fail("HasDailyReport");
				}
			}
			q.st.tasks.remove(t);
			q.st.topics.removeIf(tp -> tp.taskId.equals(t.id));
			q.st.earn(q.me(), "deleteTask");
		});
		// the discussion screen opens and closes; nothing is kept
		s.on("task_intotask", q -> task(q, q.l("taskId")));
		s.on("task_leavetask", q -> task(q, q.l("taskId")));

		// topics: page 1 = the newest 10, each page oldest first
		StubServer.Handler topics = q -> {
			Task t = task(q, q.l("id"));
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.topics.size() - 1; i >= 0; i--) {
				if (q.st.topics.get(i).taskId.equals(t.id)) {
					l.add(topic(q, q.st.topics.get(i)));
				}
			}
			q.page(l, "page", 10);
			Collections.reverse(q.out.getJSONArray("list"));
		};
		s.on("task_listbytask", topics);
		s.on("listbytask", topics);
		s.on("gettopicbyid", q -> q.ok(topic(q, topicOf(q, q.l("id")))));
		StubServer.Handler deleteTopic = q -> {
			Topic tp = topicOf(q, q.l("id"));
			if (!tp.creatorId.equals(q.me().id)) {
				throw new StubServer.Fail("NoPermission");
			}
			q.st.topics.remove(tp);
		};
		s.on("topicdelete", deleteTopic);
		s.on("deletetopic", deleteTopic);
		s.on("gettopicfile", q -> {
			Topic tp = topicOf(q, q.l("topicId"));
			byte[] data = tp.path == null ? null : q.st.files.get(tp.path);
			if (data == null) {
				throw new StubServer.Fail("FileNotFound");
			}
			q.raw(200, "application/octet-stream", data);
		});
		s.on("createtexttopic", q -> {
			Topic tp = topic(q, "Text");
			tp.content = q.need("content");
			tp.atIds = q.ids("atIds");
			publish(q, tp);
		});
		s.on("createimagetopic", q -> {
			Topic tp = topic(q, "Picture");
			tp.path = store(q, tp, "image");
			tp.smallPath = thumb(q.st, tp.path);
			tp.content = "图片";
			publish(q, tp);
		});
		s.on("craetefiletopic", q -> {
			Topic tp = topic(q, "File");
			tp.path = store(q, tp, "file");
			tp.content = tp.fileName;
			publish(q, tp);
		});
		s.on("craetelocationtopic", q -> {
			Topic tp = topic(q, "Location");
			tp.content = tp.label = q.need("label");
			tp.locationX = q.need("locationX");
			tp.locationY = q.need("locationY");
			publish(q, tp);
		});
		s.on("createvoicetopic", q -> {
			Topic tp = topic(q, "Voice");
			tp.path = store(q, tp, "voice");
			tp.content = tp.recognition = q.s("recognition");
			tp.voiceSeconds = q.d("voiceSeconds");
			publish(q, tp);
		});

		// tags of my company, 10 a page; only an ADMIN deletes
		s.on("taglist", q -> {
			List<JSONObject> l = new ArrayList<>();
			for (Tag t : q.st.tags) {
				if (t.companyId.equals(q.me().companyId)) {
					l.add(Api.named(t.id, t.name));
				}
			}
			q.page(l, "page", 10);
		});
		s.on("tagcreate", q -> {
			Tag t = new Tag();
			t.companyId = q.me().companyId;
			t.name = q.need("name");
			q.ok(q.st.add(q.st.tags, t).id);
		});
		s.on("tagdeleted", q -> {
			Emp me = q.me();
			Tag t = byId(q.st.tags, q.l("id"));
			if (!"ADMIN".equals(me.roleCode)) {
				throw new StubServer.Fail("NotAdmin");
			}
			if (t == null || !t.companyId.equals(me.companyId)) {
				throw new StubServer.Fail("TagNotFound");
			}
			q.st.tags.remove(t);
			for (Task x : q.st.tasks) {
				x.tagIds.remove(t.id);
			}
		});

		// projects and departments, 10 a page; "my" = those I belong to or manage
		s.on("projectlist", q -> projects(q, false));
		s.on("projectmylist", q -> projects(q, true));
		s.on("projectstages", q -> {
			Project p = byId(q.st.projects, q.l("projectId"));
			if (p == null || !p.companyId.equals(q.me().companyId)) {
				throw new StubServer.Fail("ProjectNotFound");
			}
			List<JSONObject> l = new ArrayList<>();
			for (Stage st : p.stages) {
				l.add(Api.named(st.id, st.name));
			}
			q.list(l);
		});
		s.on("deptlist", q -> depts(q, false));
		s.on("deptmylist", q -> depts(q, true));

		// the calendar feed of one user's tasks (no token: the uuid names the user)
		s.under("/task/public/", q -> {
			String name = q.ex.getRequestURI().getPath().substring("/task/public/".length());
			Emp e = null;
			for (Emp x : q.st.emps) {
				e = (x.uuid + ".ics").equals(name) ? x : e;
			}
			q.raw(e == null ? 404 : 200, "text/calendar;charset=UTF-8", e == null ? new byte[0] : ics(q, e));
		});
	}

	/** A task list of my company: params key, sort/orderBy, page (5 a page). */
	private static void list(StubServer s, String name, Api.Filter<Task> which) {
		s.on(name, q -> {
			Emp me = q.me();
			String key = q.s("key");
			List<Task> l = new ArrayList<>();
			for (Task t : q.st.tasks) {
				if (Objects.equals(t.companyId, me.companyId) && which.test(t, me) && (key == null || t.name.contains(key))) {
					l.add(t);
				}
			}
			l.sort(Api.taskOrder(q.s("sort"), q.s("orderBy")));
			List<JSONObject> out = new ArrayList<>();
			for (Task t : l) {
				out.add(Api.taskBase(q, t));
			}
			q.page(out, "page", 5);
		});
	}

	/** A task of my company. */
	private static Task task(Req q, Long id) {
		Task t = byId(q.st.tasks, id);
		if (t == null || !Objects.equals(t.companyId, q.me().companyId)) {
			throw new StubServer.Fail("TaskNotFound");
		}
		return t;
	}

	/** A task that I may change: I am its charge person or its creator. */
	private static Task mine(Req q, Long id) {
		Task t = task(q, id);
		if (!q.me().id.equals(t.chargeId) && !q.me().id.equals(t.creatorId)) {
			throw new StubServer.Fail("NoPermission");
		}
		return t;
	}

	/** Sets the fields of TaskAddActivity's form; participantsIds and tagIds left out keep their values. */
	private static void fill(Req q, Task t) {
		Emp me = q.me();
		t.name = q.need("taskName");
		t.chargeId = colleague(q, q.l("chargeId")).id;
		if (q.p.containsKey("participantsIds")) {
			t.participantIds = q.ids("participantsIds");
			t.participantIds.forEach(id -> colleague(q, id));
		}
		Project p = byId(q.st.projects, q.l("projectId"));
		if (q.l("projectId") != null && (p == null || !p.companyId.equals(me.companyId))) {
			throw new StubServer.Fail("ProjectNotFound");
		}
		t.projectId = q.l("projectId");
		t.stageId = p == null || byId(p.stages, q.l("projectStageId")) == null ? null : q.l("projectStageId");
		if (q.p.containsKey("tagIds")) {
			t.tagIds = q.ids("tagIds");
			t.tagIds.removeIf(id -> byId(q.st.tags, id) == null);
		}
		t.expireDate = date(q.s("expireDate"));
		Long reminder = date(q.s("reminderDate"));
		// an unchanged reminder comes back as its day only
		boolean sameDay = reminder != null && t.reminderDate != null && q.s("reminderDate").length() <= 10
				&& Api.sameDay(reminder, t.reminderDate);
		t.reminderDate = sameDay ? t.reminderDate : reminder;
		t.priorityLevel = q.l("priorityLevel");
		t.estimateUseTime = q.d("estimateUseTime");
		t.percent = q.d("percent") == null ? null : q.d("percent").intValue();
		t.remark = q.s("remark");
		t.updateDate = System.currentTimeMillis();
	}

	private static Emp colleague(Req q, Long id) {
		Emp e = q.st.emp(id);
		if (e == null || !Objects.equals(e.companyId, q.me().companyId)) {
			throw new StubServer.Fail("EmpNotFound");
		}
		return e;
	}

	/** A date param: epoch ms, or yyyy-MM-dd with an optional HH:mm[:ss]; null when empty. */
	static Long date(String s) {
		if (s == null) {
			return null;
		}
		if (s.matches("\\d{9,}")) {
			return Long.valueOf(s);
		}
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(f).parse(s).getTime();
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new StubServer.Fail("ParamError");
	}

	/** Task, the detail the app reads (TaskAddActivity, the discussion header, DailyCreateActivity). */
	static JSONObject task(Req q, Task t) {
		Emp charge = q.st.emp(t.chargeId), creator = q.st.emp(t.creatorId);
		Project p = byId(q.st.projects, t.projectId);
		Emp manager = p == null ? null : q.st.emp(p.managerId);
		Stage st = Api.stage(q, t.stageId);
		List<String> names = new ArrayList<>(), tagNames = new ArrayList<>();
		for (Long id : t.participantIds) {
			names.add(q.st.emp(id).name);
		}
		List<JSONObject> tags = new ArrayList<>();
		for (Long id : t.tagIds) {
			Tag tag = byId(q.st.tags, id);
			tags.add(Api.named(tag.id, tag.name));
			tagNames.add(tag.name);
		}
		JSONObject o = new JSONObject();
		o.put("id", t.id);
		o.put("taskId", t.id);
		o.put("name", t.name);
		o.put("status", Api.status(t));
		o.put("remark", t.remark);
		o.put("creatorId", t.creatorId);
		o.put("creatorName", creator == null ? null : creator.name);
		o.put("creatorHeadImg", creator == null ? null : q.abs(creator.headImg));
		o.put("chargeId", t.chargeId);
		o.put("chargeName", charge == null ? null : charge.name);
		o.put("chargeHeadImg", charge == null ? null : q.abs(charge.headImg));
		o.put("participants", Api.emps(q, t.participantIds));
		o.put("participantNames", String.join("、", names));
		o.put("createDate", t.createDate);
		o.put("expireDate", t.expireDate);
		o.put("finishDate", t.finishDate);
		o.put("reminderDate", t.reminderDate);
		o.put("projectId", t.projectId);
		o.put("projectName", p == null ? null : p.name);
		o.put("pojectManagerName", manager == null ? null : manager.name);
		o.put("projectStage", st == null ? null : Api.named(st.id, st.name));
		o.put("estimateUseTime", t.estimateUseTime);
		o.put("percent", t.percent);
		o.put("priorityLevel", t.priorityLevel);
		o.put("tags", tags);
		o.put("tagNames", String.join("、", tagNames));
		return o;
	}

	private static Topic topicOf(Req q, Long id) {
		Topic tp = byId(q.st.topics, id);
		if (tp == null) {
			throw new StubServer.Fail("TopicNotFound");
		}
		task(q, tp.taskId);
		return tp;
	}

	/** A new topic of mine in task param taskId. */
	private static Topic topic(Req q, String msgType) {
		Topic tp = new Topic();
		tp.taskId = task(q, q.l("taskId")).id;
		tp.creatorId = q.me().id;
		tp.msgType = msgType;
		tp.createDate = System.currentTimeMillis();
		return tp;
	}

	/** Stores the upload part of a topic; gives its path. */
	private static String store(Req q, Topic tp, String part) {
		Req.Upload u = q.files.get(part);
		if (u == null) {
			throw new StubServer.Fail("ParamError");
		}
		tp.fileName = u.fileName;
		tp.fileSize = u.data.length;
		return q.st.store("topic", u.fileName, u.data);
	}

	/** Keeps the topic, answers {topicId, id} and tells every member of the task and everyone mentioned (@me notices on), but the author. */
	private static void publish(Req q, Topic tp) {
		Task t = task(q, tp.taskId);
		q.st.add(q.st.topics, tp);
		t.updateDate = tp.createDate;
		Emp me = q.me(), charge = q.st.emp(t.chargeId);
		JSONObject x = new JSONObject();
		x.put("msgFrom", "Task");
		x.put("msgType", tp.msgType);
		x.put("taskId", t.id);
		x.put("taskName", t.name);
		x.put("taskChargeHeadImage", charge == null ? null : q.abs(charge.headImg));
		x.put("topicId", tp.id);
		x.put("authorId", me.id);
		x.put("authorName", me.name);
		x.put("authorHeadImage", q.abs(me.headImg));
		x.put("createTime", tp.createDate);
		x.put("content", tp.content);
		String type = "Text";
		if ("Picture".equals(tp.msgType)) {
			type = "Image";
			x.put("picName", tp.path.substring(tp.path.lastIndexOf('/') + 1));
			x.put("originlPath", q.abs(tp.path));
			x.put("thumbnailPath", q.abs(tp.smallPath));
		} else if ("Voice".equals(tp.msgType)) {
			type = "Voice";
			x.put("recognition", tp.recognition);
			x.put("voicePath", q.abs(tp.path));
			x.put("voiceSeconds", tp.voiceSeconds);
		} else if ("Location".equals(tp.msgType)) {
			type = "Location";
			x.put("label", tp.label);
			x.put("locationX", tp.locationX);
			x.put("locationY", tp.locationY);
		} else if ("File".equals(tp.msgType)) {
			x.put("fileName", tp.fileName);
			x.put("filePath", q.abs(tp.path));
			x.put("fileExt", ext(tp.fileName));
			x.put("displaySize", size(tp.fileSize));
		}
		Set<Long> to = new LinkedHashSet<>(Api.people(t));
		for (Long id : tp.atIds) {
			if (q.st.emp(id) != null && Messages.enabled(q.st, q.st.emp(id), "2")) {
				to.add(id); // mentioned people outside the task too
			}
		}
		to.remove(me.id);
		for (Long id : to) {
			if (q.st.emp(id) != null) {
				Im.deliver(q.st, "system", q.st.emp(id), type, tp.content, x.toJSONString());
			}
		}
		JSONObject o = new JSONObject();
		o.put("topicId", tp.id);
		o.put("id", tp.id);
		q.ok(o);
	}

	/** TopicForServer. */
	static JSONObject topic(Req q, Topic tp) {
		JSONObject o = new JSONObject();
		o.put("id", tp.id);
		o.put("creator", Api.emp(q, q.st.emp(tp.creatorId)));
		o.put("createDate", tp.createDate);
		o.put("msgType", tp.msgType);
		o.put("content", tp.content);
		o.put("path", q.abs(tp.path));
		o.put("smallPath", q.abs(tp.smallPath));
		if ("Location".equals(tp.msgType)) {
			JSONObject l = new JSONObject();
			l.put("label", tp.label);
			l.put("locationX", tp.locationX);
			l.put("locationY", tp.locationY);
			o.put("location", l);
		} else if ("Voice".equals(tp.msgType)) {
			JSONObject v = new JSONObject();
			v.put("recognition", tp.recognition);
			v.put("voiceSeconds", tp.voiceSeconds);
			o.put("voice", v);
		} else if ("File".equals(tp.msgType)) {
			JSONObject a = new JSONObject();
			a.put("id", tp.id);
			a.put("fileName", tp.fileName);
			a.put("fileType", ext(tp.fileName));
			a.put("displaySize", size(tp.fileSize));
			a.put("uploadDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(tp.createDate)));
			a.put("fullPathOriginal", tp.path.substring(tp.path.lastIndexOf('/') + 1)); // the app's local file name
			a.put("fullPathAbbr", tp.path.substring(tp.path.lastIndexOf('/') + 1));
			a.put("allPath", q.abs(tp.path));
			a.put("isPicture", false);
			a.put("uploadLocation", tp.path);
			o.put("attachments", new Object[] {a});
		}
		return o;
	}

	static String ext(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
	}

	/** "812B", "1.2K", "3.4M". */
	static String size(long n) {
		return n < 1024 ? n + "B" : n < 1024 * 1024 ? String.format("%.1fK", n / 1024.0) : String.format("%.1fM", n / 1048576.0);
	}

	/** A JPEG thumbnail (at most 200 px a side) of a stored picture; the picture itself when it can't be read. */
	static String thumb(State st, String path) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(st.files.get(path)));
			if (img == null) {
				return path;
			}
			double k = Math.min(1, 200.0 / Math.max(img.getWidth(), img.getHeight()));
			BufferedImage small = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)),
					Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
			small.createGraphics().drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return st.store("topic", "small.jpg", out.toByteArray());
		} catch (IOException e) {
			return path;
		}
	}

	private static void projects(Req q, boolean mine) {
		Emp me = q.me();
		String key = q.s("searchName");
		List<JSONObject> l = new ArrayList<>();
		for (Project p : q.st.projects) {
			if (p.companyId.equals(me.companyId) && (key == null || p.name.contains(key))
					&& (!mine || p.memberIds.contains(me.id) || me.id.equals(p.managerId))) {
				l.add(Api.named(p.id, p.name));
			}
		}
		q.page(l, "page", 10);
	}

	private static void depts(Req q, boolean mine) {
		Emp me = q.me();
		List<JSONObject> l = new ArrayList<>();
		for (Dept d : q.st.depts) {
			if (d.companyId.equals(me.companyId) && (!mine || d.id.equals(me.deptId) || me.id.equals(d.managerId))) {
				l.add(Api.named(d.id, d.name));
			}
		}
		q.page(l, "page", 10);
	}

	/** iCalendar of e's tasks: a UTC time zone first (the app skips component 0), then one VEVENT a task. */
	private static byte[] ics(Req q, Emp e) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder b = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//TodayTask//Tasks//CN\r\n"
				+ "BEGIN:VTIMEZONE\r\nTZID:UTC\r\nBEGIN:STANDARD\r\nDTSTART:19700101T000000\r\n"
				+ "TZOFFSETFROM:+0000\r\nTZOFFSETTO:+0000\r\nTZNAME:UTC\r\nEND:STANDARD\r\nEND:VTIMEZONE\r\n");
		for (Task t : q.st.tasks) {
			if (Api.people(t).contains(e.id)) {
				Project p = byId(q.st.projects, t.projectId);
				// from creation to the end of the due day
				long end = t.expireDate == null ? t.createDate : Math.max(t.createDate, t.expireDate + 86_400_000L);
				b.append("BEGIN:VEVENT\r\nUID:task-").append(t.id).append("@todaytask\r\nDTSTAMP:")
						.append(utc.format(new Date(t.updateDate == null ? t.createDate : t.updateDate)))
						.append("\r\nSUMMARY:").append(text(t.name))
						.append("\r\nLOCATION:").append(text(p == null ? "" : p.name))
						.append("\r\nDESCRIPTION:").append(text(t.remark == null ? "" : t.remark))
						.append("\r\nDTSTART:").append(utc.format(new Date(t.createDate)))
						.append("\r\nDTEND:").append(utc.format(new Date(end))).append("\r\nEND:VEVENT\r\n");
			}
		}
		return b.append("END:VCALENDAR\r\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** An iCalendar TEXT value. */
	private static String text(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
	}
}
