/*
 * A BaseInfo that also carries a public list of PraiserMyDinamic items.
 */
package com.welvivia.dinamic.model;

import com.welvivia.base.model.BaseInfo;

import java.util.List;

public class PraiserMyDinamicResult extends BaseInfo {

	private static final long serialVersionUID = 1L;
	public List<PraiserMyDinamic> list;
}
