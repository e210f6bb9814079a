/*
 * Holds one page of expense-claim items parsed from a server result, with the shared result fields
 * inherited from BaseInfo.
 */
package com.welvivia.payment.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

/**
 * 报销单列表结果
 */
public class PaymentDoListBean extends BaseInfo {

	private static final long serialVersionUID = 1L;

	/** 报销单集合 */
	private List<PaymentDoListItemBean> list;

	public List<PaymentDoListItemBean> getList() {
		return list;
	}

	public void setList(List<PaymentDoListItemBean> list) {
		this.list = list;
	}

}
