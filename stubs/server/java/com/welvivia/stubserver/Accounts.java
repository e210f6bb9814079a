package com.welvivia.stubserver;

import com.welvivia.stubserver.State.Company;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.JoinRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.welvivia.stubserver.State.byId;

/** Sign-up and password reset by SMS code, my account, companies and join requests, admins and removal of employees. */
class Accounts {
	/** Seconds before the same phone may ask for a new code. */
	static final long SMS_INTERVAL = 60_000;

	static void register(StubServer s) {
		// sign-up: code -> tempToken -> name and password, which log the new account in
		s.on("get_authcode", q -> {
			if (q.st.empByPhone(q.need("phoneNo")) != null) {
				throw new StubServer.Fail("PhoneNumRegisted");
			}
			sendCode(q);
		});
		s.on("check_authcode", q -> q.ok(checkCode(q, "authCode")));
		s.on("set_account_info", q -> {
			String phone = q.st.tempTokens.remove(q.need("tempToken"));
			if (phone == null) {
				throw new StubServer.Fail("TempTokenError");
			}
			if (q.st.empByPhone(phone) != null) {
				throw new StubServer.Fail("PhoneNumRegisted");
			}
			Emp e = new Emp();
			e.phoneNo = phone;
			e.name = q.need("realName");
			e.password = q.need("password");
			e.roleCode = "EMP";
			q.st.initEmp(q.st.add(q.st.emps, e));
			String token = UUID.randomUUID().toString();
			q.st.tokens.put(token, e.id);
			q.ok(token);
		});

		// forgotten password: code -> token -> new password
		s.on("get_authcodeforforgetpassword", q -> {
			if (q.st.empByPhone(q.need("phoneNo")) == null) {
				throw new StubServer.Fail("EmpNotFound");
			}
			sendCode(q);
		});
		s.on("get_checkauthcodeforgetpassword", q -> q.ok(checkCode(q, "code")));
		s.on("get_setnewpasswordforgetpassword", q -> {
			String phone = q.need("phoneNo");
			if (!phone.equals(q.st.tempTokens.get(q.need("token")))) {
				throw new StubServer.Fail("TokenError");
			}
			q.st.tempTokens.remove(q.s("token"));
			q.st.empByPhone(phone).password = q.need("newPassword");
		});

		// my account
		s.on("editpwd", q -> {
			Emp me = q.me();
			if (!me.password.equals(q.s("oldPassword"))) {
				throw new StubServer.Fail("PasswordError");
			}
			me.password = q.need("newPassword");
		});
		s.on("saveemp", q -> q.me().name = q.need("name"));
		s.on("update_userimg", q -> {
			Emp me = q.me();
			Req.Upload u = upload(q);
			me.headImg = q.st.store("head", u.fileName, u.data);
			q.ok(q.abs(me.headImg));
		});

		// companies
		s.on("selectcompany", q -> {
			String key = q.need("companyName").toLowerCase();
			List<Object> l = new ArrayList<>();
			for (Company c : q.st.companies) {
				if (c.name.toLowerCase().contains(key)) {
					l.add(Api.named(c.id, c.name));
				}
			}
			q.list(l);
		});
		s.on("joincompany", q -> {
			Emp me = q.me();
			Company c = byId(q.st.companies, q.l("companyId"));
			if (c == null) {
				throw new StubServer.Fail("CompanyNotFound");
			}
			if (me.companyId != null) {
				throw new StubServer.Fail("HasJoinCompany");
			}
			q.st.joinRequests.removeIf(r -> r.empId.equals(me.id));
			JoinRequest jr = new JoinRequest();
			jr.empId = me.id;
			jr.companyId = c.id;
			jr.remark = q.s("requestRemark");
			jr.createDate = System.currentTimeMillis();
			q.ok(Api.joinResult(q, q.st.add(q.st.joinRequests, jr)));
		});
		s.on("canceljoin", q -> {
			Emp me = q.me();
			JoinRequest jr = byId(q.st.joinRequests, q.l("jcrId"));
			if (jr == null || !jr.empId.equals(me.id)) {
				throw new StubServer.Fail("JoinRequestNotFound");
			}
			q.st.joinRequests.remove(jr);
		});
		s.on("createcompany", q -> createCompany(q, q.need("companyName")));
		s.on("update_companylogo", q -> {
			Emp me = q.me();
			Req.Upload u = upload(q);
			String path = q.st.store("logo", u.fileName, u.data);
			if (me.companyId == null) {
				q.st.pendingLogos.put(me.id, path); // kept for the company this user creates next
			} else {
				admin(q).logo = path;
			}
			q.ok(q.abs(path));
		});
		s.on("editcompanyname", q -> admin(q).name = q.need("companyName"));

		// employees and admins of my company
		s.on("getempinfo", q -> q.ok(Api.emp(q, colleague(q, q.l("empId")))));
		s.on("setadmin", q -> {
			admin(q);
			colleague(q, q.l("setId")).roleCode = "ADMIN";
		});
		s.on("removeadmin", q -> {
			admin(q);
			other(q, q.l("removeId")).roleCode = "EMP";
		});
		s.on("removeemp", q -> {
			admin(q);
			Emp e = other(q, q.l("empId"));
			e.companyId = null;
			e.deptId = null;
			e.roleCode = "EMP";
		});
	}

	/** Sends (logs) a new 6-digit code to phoneNo, at most once a minute. */
	private static void sendCode(Req q) {
		String phone = q.need("phoneNo");
		Long last = q.st.smsTimes.get(phone);
		long now = System.currentTimeMillis();
		if (last != null && now - last < SMS_INTERVAL) {
			throw new StubServer.Fail("AuthCodeRequestTooFrequent");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		q.st.smsCodes.put(phone, code);
		q.st.smsTimes.put(phone, now);
		System.out.println("[SMS] to " + phone + ": 您的验证码是 " + code);
	}

	/** Checks the code sent to phoneNo (param codeParam); gives a one-time token for the next step. */
	private static String checkCode(Req q, String codeParam) {
		String phone = q.need("phoneNo");
		if (!q.need(codeParam).equals(q.st.smsCodes.get(phone))) {
			throw new StubServer.Fail("AuthCodeError");
		}
		q.st.smsCodes.remove(phone);
		q.st.smsTimes.remove(phone);
		String token = UUID.randomUUID().toString();
		q.st.tempTokens.put(token, phone);
		return token;
	}

	/** The current user founds a company and becomes its ADMIN. */
	private static void createCompany(Req q, String name) {
		Emp me = q.me();
		if (me.companyId != null) {
			throw new StubServer.Fail("HasJoinCompany");
		}
		Company c = new Company();
		c.name = name;
		q.st.add(q.st.companies, c);
		c.schema = "company" + c.id;
		c.logo = q.st.pendingLogos.remove(me.id);
		if (c.logo == null) {
			c.logo = "/files/logo/" + c.id + ".png";
			q.st.files.put(c.logo, State.png(0x3366cc));
		}
		q.st.joinRequests.removeIf(r -> r.empId.equals(me.id));
		me.companyId = c.id;
		me.deptId = null;
		me.roleCode = "ADMIN";
		q.ok(c.id);
	}

	/** The only file part, whatever its name. */
	private static Req.Upload upload(Req q) {
		if (q.files.isEmpty()) {
			throw new StubServer.Fail("ParamError");
		}
		return q.files.values().iterator().next();
	}

	/** My company, when I am its ADMIN. */
	private static Company admin(Req q) {
		Emp me = q.me();
		if (me.companyId == null || !"ADMIN".equals(me.roleCode)) {
			throw new StubServer.Fail("NotAdmin");
		}
		return byId(q.st.companies, me.companyId);
	}

	/** An employee of my company. */
	private static Emp colleague(Req q, Long id) {
		Emp e = q.st.emp(id);
		if (e == null || e.companyId == null || !e.companyId.equals(q.me().companyId)) {
			throw new StubServer.Fail("EmpNotFound");
		}
		return e;
	}

	/** A colleague other than me. */
	private static Emp other(Req q, Long id) {
		Emp e = colleague(q, id);
		if (e.id.equals(q.me().id)) {
			throw new StubServer.Fail("CannotOperateYourself");
		}
		return e;
	}

	/** Test hook: the last code sent to phone and not used yet, or null. */
	static String code(State st, String phone) {
		synchronized (st) {
			return st.smsCodes.get(phone);
		}
	}

	/** Test hook: the company approves the pending join request of phone; false when there is none. */
	static boolean approve(State st, String phone) {
		synchronized (st) {
			Emp e = st.empByPhone(phone);
			for (JoinRequest r : st.joinRequests) {
				if (e != null && r.empId.equals(e.id)) {
					e.companyId = r.companyId;
					e.roleCode = "EMP";
					st.joinRequests.remove(r);
					return true;
				}
			}
			return false;
		}
	}
}
