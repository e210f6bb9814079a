package com.welvivia.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.stubserver.State.Emp;
import com.welvivia.stubserver.State.Payment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * PaymentAPI: a claim waits for the first of its approverIds; approving moves that one to doneIds,
 * and the claim is Completed once nobody is left.
 */
class Payments {
	static void register(StubServer s) {
		list(s, "paymentdowait", 10, (p, me) -> !p.approverIds.isEmpty() && p.approverIds.get(0).equals(me.id));
		list(s, "paymentdofinish", 10, (p, me) -> p.doneIds.contains(me.id));
		list(s, "paymentlookwait", 5, (p, me) -> p.applicantId.equals(me.id) && p.doneIds.isEmpty() && !p.approverIds.isEmpty());
		list(s, "paymentlookdoing", 5, (p, me) -> p.applicantId.equals(me.id) && !p.doneIds.isEmpty() && !p.approverIds.isEmpty());
		list(s, "paymentlookfinish", 5, (p, me) -> p.applicantId.equals(me.id) && p.approverIds.isEmpty());
		// refNo: the selected claims' refNos, comma-joined; all of them must be waiting for me
		s.on("paymentdobatch", q -> {
			Emp me = q.me();
			List<Payment> l = new ArrayList<>();
			for (String ref : q.need("refNo").split(",")) {
				Payment found = null;
				for (Payment p : q.st.payments) {
					found = p.refNo.equals(ref.trim()) && p.companyId.equals(me.companyId) ? p : found;
				}
				if (found == null || found.approverIds.isEmpty() || !found.approverIds.get(0).equals(me.id)) {
					throw new StubServer.Fail("NotWaitingApprover");
				}
				l.add(found);
			}
			for (Payment p : l) {
				p.approverIds.remove(0);
				p.doneIds.add(me.id);
				p.status = p.approverIds.isEmpty() ? "Completed" : "Processing";
			}
		});
	}

	/** A claim list: newest first, param page. */
	private static void list(StubServer s, String name, int size, Api.Filter<Payment> which) {
		s.on(name, q -> {
			Emp me = q.me();
			List<Payment> l = new ArrayList<>();
			for (Payment p : q.st.payments) {
				if (p.companyId.equals(me.companyId) && which.test(p, me)) {
					l.add(p);
				}
			}
			l.sort(Comparator.comparing((Payment p) -> p.applicationDate).reversed().thenComparing(p -> -p.id));
			List<JSONObject> out = new ArrayList<>();
			for (Payment p : l) {
				JSONObject o = new JSONObject();
				o.put("id", p.id);
				o.put("refNo", p.refNo);
				o.put("applicant", Api.emp(q, q.st.emp(p.applicantId)));
				o.put("applicationDate", p.applicationDate);
				o.put("amount", p.amount);
				o.put("requestType", p.requestType);
				o.put("status", p.status);
				out.add(o);
			}
			q.page(out, "page", size);
		});
	}
}
