/*
 * Defines a generic handle on work that can be waited on, read as a result of type T, or asked to
 * stop.
 */
package com.brineren.widget.CropImage;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T> {
	public void await() throws InterruptedException;

	/**
	 * Declaring ExecutionException lets an implementation report a failure of the work through
	 * this call.
	 */
	public T get() throws InterruptedException, ExecutionException;

	public boolean requestCancel();
}
