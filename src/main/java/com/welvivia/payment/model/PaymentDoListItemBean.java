/*
 * Holds one list entry whose id, reference number, date, amount, type and status are all strings,
 * plus a nested Applicant that carries a name and a path.
 */
package com.welvivia.payment.model;

/**
 * 报销单
 */
public class PaymentDoListItemBean {

	public String id;
	public String refNo;
	public Applicant applicant;
	public String applicationDate;
	public String amount;
	public String requestType;
	public String status;

	public String getId() {
		return id;
	}
	public String getRefNo() {
		return refNo;
	}
	public Applicant getApplicant() {
		return applicant;
	}
	public String getApplicationDate() {
		return applicationDate;
	}
	public String getAmount() {
		return amount;
	}
	public String getRequestType() {
		return requestType;
	}
	public String getStatus() {
		return status;
	}

	/**
	 * Static, so it can be created without an outer PaymentDoListItemBean, as a JSON parser needs.
	 */
	public static class Applicant {
		public String name;
		public String path;
		public String getName() {
			return name;
		}
		public String getPath() {
			return path;
		}
	}
}
