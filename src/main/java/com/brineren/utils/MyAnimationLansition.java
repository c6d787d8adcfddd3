package com.brineren.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the keyboard view's visibility right around AnimUtil's slides: visible as soon as it
 * slides in, hidden once it has slid out. One instance serves both directions; the animation
 * passed in tells which. hideGone: true = GONE when out (frees its space), false = INVISIBLE.
 */
public class MyAnimationLansition implements Animation.AnimationListener {

	private final View view;
	private final boolean hideGone;

	public MyAnimationLansition(View view, boolean hideGone) {
		this.view = view;
		this.hideGone = hideGone;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (view != null && animation instanceof AnimUtil.SlideIn) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view != null && animation instanceof AnimUtil.SlideOut) {
			view.setVisibility(hideGone ? View.GONE : View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
