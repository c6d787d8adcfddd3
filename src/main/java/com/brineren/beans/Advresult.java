/*
 * Pairs a success flag with a list of ImagePic entries, each exposed through a get/set pair.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class Advresult extends General{
	/**
	 * Defaults to false, so a result that is never marked reports failure.
	 */
	private boolean isSuccess=false;
	private ArrayList<ImagePic> pics;
	private static final long serialVersionUID = 1L;
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public ArrayList<ImagePic> getPics() {
		return pics;
	}
	public void setPics(ArrayList<ImagePic> pics) {
		this.pics = pics;
	}
}
