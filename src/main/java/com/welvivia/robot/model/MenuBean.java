/*
 * Empty class with no fields and no methods.
 */
package com.welvivia.robot.model;

public class MenuBean {

}
