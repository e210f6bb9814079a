/*
 * Callbacks receiving either the response text or the failure with its body.
 */
package com.welvivia.base.api;

public interface XYHttpResponseInterface {
	void onSuccess(String content);

	public void onFailure(Throwable error, String content);

}
