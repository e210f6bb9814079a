/*
 * Serializable pair of a praise record id and the Emp who gave the praise; both stay null until
 * their setters run.
 */
package com.welvivia.dinamic.model;

import com.welvivia.login.model.Emp;

import java.io.Serializable;

/**
 * 点赞人
 * 
 */
public class Praiser implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long praiseId;

	private Emp praiser;

	public Long getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(Long praiseId) {
		this.praiseId = praiseId;
	}

	public Emp getPraiser() {
		return praiser;
	}

	public void setPraiser(Emp praiser) {
		this.praiser = praiser;
	}

}
