package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Comment;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Post;
import com.welvivia.stubserver.State.Praise;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.imageio.ImageIO;

import static com.welvivia.stubserver.State.byId;

/** DinamicAPI beyond the feed lists: publish, detail, comments, likes, pin and delete, the lists about me. */
class Posts {
	static void register(StubServer s) {
		// content, deptIds/projectIds (none = the whole company), remindIds, fileSize and file[0..n-1] (at most 8)
		s.on("postsend", q -> {
			Emp me = q.me();
			int n = q.i("fileSize", 0);
			if (n > 8) {
				throw new StubServer.Fail("TooManyPictures");
			}
			Post p = new Post();
			p.companyId = me.companyId;
			p.creatorId = me.id;
			p.content = q.need("content");
			p.source = "Android";
			p.createDate = System.currentTimeMillis();
			p.deptIds = q.ids("deptIds");
			p.projectIds = q.ids("projectIds");
			p.remindIds = q.ids("remindIds");
			for (int i = 0; i < n; i++) {
				Req.Upload u = q.files.get("file[" + i + "]");
				if (u != null) {
					p.images.add(q.st.store("post", u.fileName, u.data));
					p.thumbs.add(thumb(q.st, "post", u));
				}
			}
			q.st.add(q.st.posts, p);
			q.st.earn(me, "caretePost");
			for (Emp e : q.st.empsOf(me.companyId)) {
				if (!e.id.equals(me.id) && Api.visible(q, p, e) && Messages.enabled(q.st, e, "1")) {
					JSONObject x = new JSONObject();
					x.put("msgFrom", "NewPost");
					x.put("content", me.name + "发布了新动态");
					x.put("postId", p.id);
					x.put("authorId", me.id);
					x.put("authorName", me.name);
					x.put("authorHeadImage", q.abs(me.headImg));
					x.put("createTime", p.createDate);
					Im.notice(q.st, e, x);
				}
			}
		});

		s.on("postlookup", q -> q.ok(Api.dinamic(q, post(q, "id"), q.me())));

		// comments of a post, newest first, 5 a page (page 1 = the 5 a post carries)
		s.on("postlistbypostid", q -> {
			Post p = post(q, "postId");
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.comments.size() - 1; i >= 0; i--) {
				if (q.st.comments.get(i).postId.equals(p.id)) {
					l.add(Api.comment(q, q.st.comments.get(i)));
				}
			}
			q.page(l, "page", 5);
		});

		// one person's posts that I may see, newest first, 5 a page
		s.on("postlistbyemp", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (Post p : visible(q, me)) {
				if (p.creatorId.equals(q.l("id"))) {
					l.add(Api.dinamic(q, p, me));
				}
			}
			q.page(l, "page", 5);
		});

		// toggles my like
		s.on("postpraiseorcancel", q -> {
			Emp me = q.me();
			Post p = post(q, "postId");
			for (Praise pr : q.st.praises) {
				if (pr.postId.equals(p.id) && pr.empId.equals(me.id)) {
					q.st.praises.remove(pr);
					q.st.earn(me, "cancelPraisePost");
					return;
				}
			}
			Praise pr = new Praise();
			pr.postId = p.id;
			pr.empId = me.id;
			pr.createDate = System.currentTimeMillis();
			q.st.add(q.st.praises, pr);
			q.st.earn(me, "praisePost");
		});

		// a comment on a post, or with commentId a reply to one; object = the new comment's id
		s.on("postreply", q -> {
			Emp me = q.me();
			Post p = post(q, "postId");
			Comment c = new Comment();
			c.postId = p.id;
			c.creatorId = me.id;
			c.content = q.need("content");
			c.createDate = System.currentTimeMillis();
			if (q.l("commentId") != null) {
				Comment re = byId(q.st.comments, q.l("commentId"));
				if (re == null || !re.postId.equals(p.id)) {
					throw new StubServer.Fail("Error");
				}
				c.replyToId = re.id;
			}
			q.ok(q.st.add(q.st.comments, c).id);
			q.st.earn(me, "rePost");
		});

		s.on("postdeletecomment", q -> {
			Emp me = q.me();
			Comment c = byId(q.st.comments, q.l("id"));
			if (c == null) {
				throw new StubServer.Fail("Error");
			}
			if (!me.id.equals(c.creatorId)) {
				throw new StubServer.Fail("NoPermission");
			}
			q.st.comments.remove(c);
			q.st.earn(me, "deleteRePost");
		});

		// the creator deletes the post with its comments and likes
		s.on("postdelete", q -> {
			Emp me = q.me();
			Post p = post(q, "id");
			if (!me.id.equals(p.creatorId)) {
				throw new StubServer.Fail("NoPermission");
			}
			q.st.posts.remove(p);
			q.st.comments.removeIf(c -> c.postId.equals(p.id));
			q.st.praises.removeIf(pr -> pr.postId.equals(p.id));
			q.st.earn(me, "deletePost");
		});

		// an ADMIN pins or unpins
		s.on("postdotoppost", q -> top(q, true));
		s.on("postcanceltoppost", q -> top(q, false));

		// comments by others on my posts or answering my comments, newest first, each with its post; 10 a page
		s.on("postreme", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.comments.size() - 1; i >= 0; i--) {
				Comment c = q.st.comments.get(i);
				Post p = byId(q.st.posts, c.postId);
				Comment re = byId(q.st.comments, c.replyToId);
				if (!me.id.equals(c.creatorId) && (me.id.equals(p.creatorId) || re != null && me.id.equals(re.creatorId))) {
					JSONObject o = Api.comment(q, c);
					o.put("dinamic", Api.dinamic(q, p, me));
					l.add(o);
				}
			}
			q.page(l, "page", 10);
		});

		// likes by others on my posts, newest first; 10 a page
		s.on("postpraiseme", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (int i = q.st.praises.size() - 1; i >= 0; i--) {
				Praise pr = q.st.praises.get(i);
				Post p = byId(q.st.posts, pr.postId);
				if (me.id.equals(p.creatorId) && !me.id.equals(pr.empId)) {
					JSONObject o = new JSONObject();
					o.put("praiseId", pr.id);
					o.put("praiser", Api.emp(q, q.st.emp(pr.empId)));
					o.put("post", Api.dinamic(q, p, me));
					l.add(o);
				}
			}
			q.page(l, "page", 10);
		});

		// posts that @mention me, newest first; 10 a page
		s.on("postatme", q -> {
			Emp me = q.me();
			List<JSONObject> l = new ArrayList<>();
			for (Post p : visible(q, me)) {
				if (p.remindIds.contains(me.id)) {
					l.add(Api.dinamic(q, p, me));
				}
			}
			q.page(l, "page", 10);
		});
	}

	/** The post named by param k, if I may see it. */
	private static Post post(Req q, String k) {
		Post p = byId(q.st.posts, q.l(k));
		if (p == null || !Api.visible(q, p, q.me())) {
			throw new StubServer.Fail("Error");
		}
		return p;
	}

	/** All posts I may see, pinned or not, newest first. */
	static List<Post> visible(Req q, Emp me) {
		List<Post> l = Api.posts(q, me, true);
		l.addAll(Api.posts(q, me, false));
		l.sort(Comparator.comparing((Post p) -> -p.createDate).thenComparing(p -> -p.id));
		return l;
	}

	private static void top(Req q, boolean top) {
		if (!"ADMIN".equals(q.me().roleCode)) {
			throw new StubServer.Fail("NoPermission");
		}
		post(q, "postId").isTop = top;
	}

	/** Stores a thumbnail (at most 200 px wide) of an uploaded picture; the picture itself when it can't be read. */
	static String thumb(State st, String dir, Req.Upload u) throws IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.data));
		if (img == null || img.getWidth() <= 200) {
			return st.store(dir, u.fileName, u.data);
		}
		int h = Math.max(1, img.getHeight() * 200 / img.getWidth());
		BufferedImage t = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
		t.getGraphics().drawImage(img.getScaledInstance(200, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(t, "jpg", out);
		return st.store(dir, "t.jpg", out.toByteArray());
	}
}
