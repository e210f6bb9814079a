/*
 * Serializable praise record that ties a praise id, the praised Dinamic kept in post, and the Emp
 * who gave it. Unlike Praiser it carries the post itself, so one object names both sides.
 */
package com.welvivia.dinamic.model;

import com.welvivia.login.model.Emp;

import java.io.Serializable;

/**
 * 点赞人
 */
public class PraiserMyDinamic implements Serializable{

	private static final long serialVersionUID = 1L;
	
    private Long praiseId;
	
	private Dinamic post;
	
	private Emp praiser;

	public Long getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(Long praiseId) {
		this.praiseId = praiseId;
	}

	public Dinamic getPost() {
		return post;
	}

	public void setPost(Dinamic post) {
		this.post = post;
	}

	public Emp getPraiser() {
		return praiser;
	}

	public void setPraiser(Emp praiser) {
		this.praiser = praiser;
	}
}
