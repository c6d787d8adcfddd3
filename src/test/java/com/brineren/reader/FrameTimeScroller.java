package com.brineren.reader;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow: each step of a running Scroller takes one frame (16 ms) of the paused clock, as on
 * a phone. Without it a view that re-posts itself until its Scroller finishes (the account tab's
 * pull-to-refresh) keeps the main looper busy for ever, since the paused clock never moves while
 * the looper runs.
 */
@Implements(Scroller.class)
public class FrameTimeScroller {
	@RealObject
	private Scroller real;

	@Implementation
	protected boolean computeScrollOffset() {
		if (!real.isFinished()) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		return reflector(ScrollerReflector.class, real).computeScrollOffset();
	}

	@ForType(Scroller.class)
	interface ScrollerReflector {
		@Direct
		boolean computeScrollOffset();
	}
}
