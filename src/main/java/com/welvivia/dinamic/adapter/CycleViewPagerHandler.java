/*
 * Handler subclass that only keeps the Context it was constructed with.
 */
package com.welvivia.dinamic.adapter;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{
	Context context;
	
	 public CycleViewPagerHandler(Context context) {
		this.context = context;
	 }

}
