/*
 * Holds an update-check reply: a download location, a version string, two boolean flags about the
 * update, a momo string and a success flag, each behind a plain getter and setter.
 */
package com.brineren.beans;

public class UpdateVersionResult extends General {

	private static final long serialVersionUID = 1L;

	private String download_url;

	private String final_version;

	/**
	 * The getter isIs_enforce_update makes the bean property is_enforce_update; both update flags
	 * read false when never set.
	 */
	private boolean is_enforce_update;

	private boolean is_final_version;

	private String momo;

	/**
	 * Reached through isSuccess and setSuccess, so the bean property is success even though the
	 * field is named isSuccess.
	 */
	private boolean isSuccess;

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getFinal_version() {
		return final_version;
	}

	public void setFinal_version(String final_version) {
		this.final_version = final_version;
	}

	public boolean isIs_enforce_update() {
		return is_enforce_update;
	}

	public void setIs_enforce_update(boolean is_enforce_update) {
		this.is_enforce_update = is_enforce_update;
	}

	public boolean isIs_final_version() {
		return is_final_version;
	}

	public void setIs_final_version(boolean is_final_version) {
		this.is_final_version = is_final_version;
	}

	public String getMomo() {
		return momo;
	}

	public void setMomo(String momo) {
		this.momo = momo;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
}
