package com.brineren.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations of the on-screen PIN keyboard: downtoup brings it in from the bottom edge,
 * uptodown takes it out downwards. The listener (MyAnimationLansition) shows / hides the view.
 */
public class AnimUtil {

	private static final long DURATION = 250;

	/** Slides in from below. */
	static class SlideIn extends TranslateAnimation {
		SlideIn() {
			super(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		}
	}

	/** Slides out downwards. */
	static class SlideOut extends TranslateAnimation {
		SlideOut() {
			super(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		}
	}

	public static Animation downtoup(Context context, Animation.AnimationListener listener) {
		Animation a = new SlideIn();
		setUp(a, listener);
		return a;
	}

	public static Animation uptodown(Context context, Animation.AnimationListener listener) {
		Animation a = new SlideOut();
		setUp(a, listener);
		return a;
	}

	private static void setUp(Animation a, Animation.AnimationListener listener) {
		a.setDuration(DURATION);
		a.setInterpolator(new AccelerateDecelerateInterpolator());
		if (listener != null) {
			a.setAnimationListener(listener);
		}
	}
}
