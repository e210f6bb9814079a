/*
 * Callback that takes a scroll view's new and previous scroll offsets.
 */
package me.maxwin.view;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
