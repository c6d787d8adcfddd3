/*
 * Callback contract that receives MyScrollView's current and previous scroll offsets on each
 * change.
 */
package com.brineren.listener;

import com.brineren.widget.MyScrollView;

public interface ScrollViewListener {

    void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
