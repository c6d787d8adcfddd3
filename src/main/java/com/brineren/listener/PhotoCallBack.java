/*
 * Callback contract reporting an image operation's outcome: a URL on success, a message on
 * failure.
 */
package com.brineren.listener;

public interface PhotoCallBack {

	public void Success(String imageUrl);

	public void Failed(String faidedMsg);

}
