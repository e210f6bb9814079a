package com.welvivia.dinamic.model;

import com.welvivia.base.model.BaseInfo;

/**
 * Response wrapper: BaseInfo's shared fields plus the one Dinamic held in object.
 */
public class DinamicDetailResult extends BaseInfo {
	
	private static final long serialVersionUID = 1L;
	public Dinamic object;
	/**
	 * @return the object
	 */
	public Dinamic getObject() {
		return object;
	}
	/**
	 * @param object the object to set
	 */
	public void setObject(Dinamic object) {
		this.object = object;
	}

}
