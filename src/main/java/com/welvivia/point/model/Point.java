/*
 * Holds one record: a type string, when it occurred as a Date, and an int amount.
 */
package com.welvivia.point.model;

import java.util.Date;

/**
 * 积分记录
 */
public class Point {

	public String integralType;
	public Date occurredTime;
	/**
	 * Primitive, so 0 when never set.
	 */
	public int integral;

	public String getIntegralType() {
		return integralType;
	}
	public Date getOccurredTime() {
		return occurredTime;
	}
	public int getIntegral() {
		return integral;
	}
}
