/*
 * Plain bean of four strings: dataFrome and dataName identify the entry, and imageUrl and message
 * carry its content. It defines no equals, so two beans holding the same pair are still distinct
 * objects.
 */
package com.brineren.beans;

/**
 * Home page picture/message entry, looked up by the pair dataFrome/dataName (see
 * DataHelper.getHome_NessageBean_Data_Form_DataName).
 */
public class Home_Image_MessageBean {

	/**
	 * The spelling carries into getDataFrome and setDataFrome, so renaming the field alone leaves
	 * the accessor names unchanged.
	 */
	private String dataFrome;
	private String dataName;
	private String imageUrl;
	private String message;

	public String getDataFrome() {
		return dataFrome;
	}

	public void setDataFrome(String dataFrome) {
		this.dataFrome = dataFrome;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
