/*
 * Wraps a list of Dinamic objects in the public field content and has no behaviour.
 */
package com.welvivia.main.model;

import com.welvivia.dinamic.model.Dinamic;

import java.util.ArrayList;

public class PostListForGlobalSearch {

	public ArrayList<Dinamic> content;
}
