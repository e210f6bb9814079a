/*
 * Holds a task's fields: ids, name, status, creator and owner details, participants, dates,
 * project and stage, an estimate, progress, priority and tags. Most fields are public and also
 * have getters, and some have setters. setParticipants and setTags are the only setters that do
 * more than assign: each stores the list and rebuilds a joined name string. Assigning participants
 * or tags directly skips that rebuild and leaves participantNames or tagNames unchanged.
 */
package com.welvivia.task.model;

import com.welvivia.base.model.Tag;
import com.welvivia.login.model.Emp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;
	public Long id;
	/**
	 * Separate from id; both are exposed, and nothing here links them.
	 */
	public Long taskId;
	public String name;
	public String status;
	public String remark;
	public Long creatorId;
	public String creatorName;
	public String creatorHeadImg;
	public Long chargeId;
	public String chargeName;
	public String chargeHeadImg;
	/**
	 * Set through setParticipants so participantNames stays in step.
	 */
	public List<Emp> participants;
	/**
	 * Derived from participants by setParticipants.
	 */
	public String participantNames;
	public Date createDate;
	public Long expireDate;
	public Date finishDate;
	public Long reminderDate;
	public Long projectId;
	public String projectName;
	public String pojectManagerName;
	public ProjectStage projectStage;
	public Double estimateUseTime;
	public Integer percent;
	/**
	 * Boxed Long, but setPriorityLevel takes a primitive long and cannot set it back to null.
	 */
	public Long priorityLevel;
	public ArrayList<Tag> tags;
	public String tagNames;

	public Long getId() {
		return id;
	}
	public Long getTaskId() {
		return taskId;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public String getRemark() {
		return remark;
	}
	public Long getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public void setCreatorHeadImg(String creatorHeadImg) {
		this.creatorHeadImg = creatorHeadImg;
	}
	public Long getChargeId() {
		return chargeId;
	}
	public void setChargeId(Long chargeId) {
		this.chargeId = chargeId;
	}
	public String getChargeName() {
		return chargeName;
	}
	public void setChargeName(String chargeName) {
		this.chargeName = chargeName;
	}
	public String getChargeHeadImg() {
		return chargeHeadImg;
	}
	public void setChargeHeadImg(String chargeHeadImg) {
		this.chargeHeadImg = chargeHeadImg;
	}
	public List<Emp> getParticipants() {
		return participants;
	}
	public void setParticipants(List<Emp> participants) {
		this.participants = participants;
		// Joins names with 、: participants named A, B and C give "A、B、C", one participant gives
		// just its name, and a null or empty list gives "".
		StringBuffer names = new StringBuffer();
		// The null check is in the loop condition, so a null list skips the loop instead of
		// throwing.
		for (int i = 0; participants != null && i < participants.size(); i++) {
			// A null element throws here, while a null name appends the text "null".
			names.append(i > 0 ? "、" : "").append(participants.get(i).getName());
		}
		// Replaces any participantNames the object already held.
		this.participantNames = names.toString();
	}
	public String getParticipantNames() {
		return participantNames;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public Long getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(Long expireDate) {
		this.expireDate = expireDate;
	}
	public Date getFinishDate() {
		return finishDate;
	}
	public Long getReminderDate() {
		return reminderDate;
	}
	/**
	 * Primitive parameter, so reminderDate cannot be set back to null through here.
	 */
	public void setReminderDate(long reminderDate) {
		this.reminderDate = reminderDate;
	}
	public Long getProjectId() {
		return projectId;
	}
	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getPojectManagerName() {
		return pojectManagerName;
	}
	public ProjectStage getProjectStage() {
		return projectStage;
	}
	public void setProjectStage(ProjectStage projectStage) {
		this.projectStage = projectStage;
	}
	public Double getEstimateUseTime() {
		return estimateUseTime;
	}
	public Integer getPercent() {
		return percent;
	}
	public Long getPriorityLevel() {
		return priorityLevel;
	}
	/**
	 * Primitive parameter; a null priorityLevel can only come from field access or
	 * deserialization.
	 */
	public void setPriorityLevel(long priorityLevel) {
		this.priorityLevel = priorityLevel;
	}
	public ArrayList<Tag> getTags() {
		return tags;
	}
	public void setTags(ArrayList<Tag> tags) {
		this.tags = tags;
		// Same joining as setParticipants over Tag names: tags named X and Y give "X、Y", and null
		// or empty gives "".
		StringBuffer names = new StringBuffer();
		for (int i = 0; tags != null && i < tags.size(); i++) {
			names.append(i > 0 ? "、" : "").append(tags.get(i).getName());
		}
		this.tagNames = names.toString();
	}
	public String getTagNames() {
		return tagNames;
	}
}
