package com.welvivia.stubserver;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The stub backend's whole state, in memory: the seed (seed.json) plus what the app creates.
 * Every entity lives in one flat list; ids come from add().
 */
public class State {
	public static class Ent {
		public Long id;
	}

	public static class Company extends Ent {
		public String name, schema, logo;
	}

	public static class Dept extends Ent {
		public Long companyId, managerId;
		public String name;
	}

	public static class Emp extends Ent {
		public Long companyId, deptId;
		public String name, phoneNo, password, positionName, roleCode, headImg, uuid, imToken;
	}

	public static class Stage extends Ent {
		public String name;
	}

	public static class Project extends Ent {
		public Long companyId, managerId;
		public String name;
		public List<Long> memberIds = new ArrayList<>();
		public List<Stage> stages = new ArrayList<>();
	}

	public static class Tag extends Ent {
		public Long companyId;
		public String name;
	}

	public static class LeaveType extends Ent {
		public Long companyId;
		public String name;
		public Double hoursPerYear; // null = no limit
	}

	/** One approval step: the applicant's dept manager (approver "DeptManager") or the listed emps. */
	public static class Route {
		public String name, approver;
		public List<Long> approverIds = new ArrayList<>();
	}

	/** Approval flow for requests of minHours < hours <= maxHours. */
	public static class LeaveFlow extends Ent {
		public Long companyId;
		public String name;
		public double minHours, maxHours;
		public List<Route> routes = new ArrayList<>();
	}

	/** Expense claim: approverIds still have to process it, doneIds have processed it. */
	public static class Payment extends Ent {
		public Long companyId, applicantId;
		public String refNo, applicationDate, amount, requestType, status;
		public List<Long> approverIds = new ArrayList<>(), doneIds = new ArrayList<>();
	}

	public static class Place extends Ent {
		public String title, snippet;
		public double lat, lng;
	}

	public static class JoinRequest extends Ent {
		public Long empId, companyId;
		public String remark;
		public long createDate;
	}

	public static class Task extends Ent {
		public Long companyId, chargeId, creatorId, projectId, stageId, priorityLevel;
		public String name, remark;
		public List<Long> participantIds = new ArrayList<>(), tagIds = new ArrayList<>();
		public Long createDate, updateDate, expireDate, finishDate, reminderDate;
		public Double estimateUseTime;
		public Integer percent;
	}

	/** One message of a task discussion; msgType Text, Picture, File, Location or Voice. */
	public static class Topic extends Ent {
		public Long taskId, creatorId;
		public String msgType, content, path, smallPath, label, locationX, locationY, recognition, fileName;
		public List<Long> atIds = new ArrayList<>();
		public Double voiceSeconds;
		public long fileSize, createDate;
	}

	/** A post; no deptIds and no projectIds means visible to the whole company. */
	public static class Post extends Ent {
		public Long companyId, creatorId;
		public String content, source;
		public boolean isTop;
		public long createDate;
		public List<Long> deptIds = new ArrayList<>(), projectIds = new ArrayList<>(), remindIds = new ArrayList<>();
		public List<String> thumbs = new ArrayList<>(), images = new ArrayList<>();
	}

	public static class Comment extends Ent {
		public Long postId, creatorId, replyToId;
		public String content;
		public long createDate;
	}

	public static class Praise extends Ent {
		public Long postId, empId;
		public long createDate;
	}

	/** One daily-report row (one task of one day); status Submited, Confirmed or Return. */
	public static class Report extends Ent {
		public Long creatorId, taskId, projectId, stageId, managerId, confirmDate;
		public String taskName, remark, status, comments, taskStar;
		public List<Long> ccIds = new ArrayList<>();
		public long reportDate;
		public Double realCostTime, confirmCostTime;
	}

	/** A leave request (one date range); step = index of the current route of its flow; passedBy/passedAt the steps done. */
	public static class Leave extends Ent {
		public Long companyId, applicantId, deptId, leaveTypeId, flowId;
		public String status, reason;
		public long createDate, startDate, endDate;
		public double hours;
		public List<Long> ccIds = new ArrayList<>(), passedBy = new ArrayList<>(), passedAt = new ArrayList<>();
		public List<LeaveLog> logs = new ArrayList<>();
	}

	/** One entry of a leave's log; status Submit, Pass or Return. */
	public static class LeaveLog {
		public Long empId;
		public String status, content;
		public long createDate;
	}

	/** One sign-in (signInType 0) or sign-off (1). */
	public static class SignIn extends Ent {
		public Long empId;
		public int signInType;
		public String label, locationX, locationY;
		public long signInDate;
	}

	/** One chat message; msgType Text or Picture. */
	public static class Chat extends Ent {
		public Long fromId, toId;
		public String msgType, content, path, smallPath;
		public long createDate;
	}

	/** Points an emp earned or lost by one action (a key of POINTS). */
	public static class PointRec extends Ent {
		public Long empId;
		public String integralType;
		public int integral;
		public long occurredTime;
	}

	public List<Company> companies = new ArrayList<>();
	public List<Dept> depts = new ArrayList<>();
	public List<Emp> emps = new ArrayList<>();
	public List<Project> projects = new ArrayList<>();
	public List<Tag> tags = new ArrayList<>();
	public List<LeaveType> leaveTypes = new ArrayList<>();
	public List<LeaveFlow> leaveFlows = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Place> places = new ArrayList<>();
	public List<JoinRequest> joinRequests = new ArrayList<>();
	public List<Task> tasks = new ArrayList<>();
	public List<Topic> topics = new ArrayList<>();
	public List<Post> posts = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Praise> praises = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public List<Leave> leaves = new ArrayList<>();
	public List<SignIn> signIns = new ArrayList<>();
	public List<PointRec> pointRecs = new ArrayList<>();
	public List<Chat> chats = new ArrayList<>();

	// not seeded: sessions, stored files, feedback, IM queues
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<String> feedback = new ArrayList<>();
	final Map<String, List<Map<String, Object>>> imQueues = new HashMap<>();
	final Map<String, Long> imConn = new HashMap<>();
	static long imSeq; // never reused, since IM clients remember the last id they saw
	long connSeq;
	// accounts: SMS codes sent (phone -> code, send time), temp tokens (token -> phone), logos uploaded before a company exists
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, Long> smsTimes = new HashMap<>();
	final Map<String, String> tempTokens = new HashMap<>();
	final Map<Long, String> pendingLogos = new HashMap<>();
	// notification types (1 posts, 2 @me, 3 system) each emp turned off
	final Map<Long, List<String>> notifyOff = new HashMap<>();
	private final Map<Class<?>, Long> seq = new HashMap<>();

	/** Points per action, as the app's toasts tell them. */
	static final Map<String, Integer> POINTS = new LinkedHashMap<>();
	static final Map<String, String> POINT_NAMES = new LinkedHashMap<>();
	static {
		String[][] rules = {{"careteTask", "10", "创建任务"}, {"completedTask", "10", "完成任务"},
				{"restartTask", "-10", "重启任务"}, {"deleteTask", "-10", "删除任务"},
				{"caretePost", "10", "发布动态"}, {"deletePost", "-10", "删除动态"},
				{"rePost", "1", "评论动态"}, {"deleteRePost", "-1", "删除评论"},
				{"praisePost", "1", "点赞"}, {"cancelPraisePost", "-1", "取消点赞"},
				{"signIn", "10", "签到"}, {"deleteSign", "-10", "删除签到"}};
		for (String[] r : rules) {
			POINTS.put(r[0], Integer.valueOf(r[1]));
			POINT_NAMES.put(r[0], r[2]);
		}
	}

	/** A fresh state from the seed file, with uuids, IM tokens and generated avatars and logos. */
	static State seeded() throws IOException {
		State st;
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			st = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), State.class);
		}
		for (Emp e : st.emps) {
			st.initEmp(e);
		}
		for (Company c : st.companies) {
			c.logo = "/files/logo/" + c.id + ".png";
			st.files.put(c.logo, png(0x3366cc));
		}
		return st;
	}

	/** Gives a new or seeded account its uuid, IM token and a generated avatar. */
	void initEmp(Emp e) {
		e.uuid = UUID.nameUUIDFromBytes(("emp-" + e.id).getBytes(StandardCharsets.UTF_8)).toString();
		e.imToken = "im-" + UUID.nameUUIDFromBytes(("im-" + e.phoneNo).getBytes(StandardCharsets.UTF_8));
		if (e.headImg == null) {
			e.headImg = "/files/head/" + e.id + ".png";
			files.put(e.headImg, png(0x808080 + (int) (e.id * 0x1f3d5b) % 0x7f7f7f));
		}
	}

	/** Records the points of action type (a key of POINTS) for emp e; gives the points. */
	int earn(Emp e, String type) {
		PointRec r = new PointRec();
		r.empId = e.id;
		r.integralType = type;
		r.integral = POINTS.get(type);
		r.occurredTime = System.currentTimeMillis();
		add(pointRecs, r);
		return r.integral;
	}

	/** Adds e to list with the next id of its kind (ids are never reused). */
	<T extends Ent> T add(List<T> list, T e) {
		long max = seq.getOrDefault(e.getClass(), 0L);
		for (T x : list) {
			max = Math.max(max, x.id);
		}
		e.id = max + 1;
		seq.put(e.getClass(), e.id);
		list.add(e);
		return e;
	}

	static <T extends Ent> T byId(List<T> list, Long id) {
		for (T x : list) {
			if (x.id.equals(id)) {
				return x;
			}
		}
		return null;
	}

	Emp emp(Long id) {
		return byId(emps, id);
	}

	Emp empByPhone(String phone) {
		for (Emp e : emps) {
			if (e.phoneNo.equals(phone)) {
				return e;
			}
		}
		return null;
	}

	Emp empByImToken(String token) {
		for (Emp e : emps) {
			if (e.imToken.equals(token)) {
				return e;
			}
		}
		return null;
	}

	List<Emp> empsOf(Long companyId) {
		List<Emp> l = new ArrayList<>();
		for (Emp e : emps) {
			if (e.companyId != null && e.companyId.equals(companyId)) {
				l.add(e);
			}
		}
		return l;
	}

	/** Stores an uploaded file and gives its path under /files (named by id, keeping the extension). */
	String store(String dir, String fileName, byte[] data) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String path = "/files/" + dir + "/" + (files.size() + 1) + (dot < 0 ? "" : fileName.substring(dot).toLowerCase());
		files.put(path, data);
		return path;
	}

	/** A 16x16 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 16; y++) {
				raw.write(0);
				for (int x = 0; x < 16; x++) {
					raw.write(rgb >> 16 & 255);
					raw.write(rgb >> 8 & 255);
					raw.write(rgb & 255);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
