/*
 * Carries a device activation as five String fields with get/set pairs: pos_id, term_id, term_mac,
 * device_id and gmt_activation.
 */
package com.brineren.beans;

/**
 * 激活设备数据
 **/
public class Activation extends General {

	private static final long serialVersionUID = 4381544373045734981L;
	private String pos_id;
	private String term_id;
	private String term_mac;
	private String device_id;
	/**
	 * Starts as an empty string, while the other four fields start null, so getGmt_activation
	 * returns non-null until a null is set.
	 */
	private String gmt_activation ="";
	public Activation(){
		
	}
	
	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}


	
	public String getGmt_activation() {
		return gmt_activation;
	}

	public void setGmt_activation(String gmt_activation) {
		this.gmt_activation = gmt_activation;
	}

	public String getPos_id() {
		return pos_id;
	}

	public void setPos_id(String pos_id) {
		this.pos_id = pos_id;
	}

	public String getTerm_id() {
		return term_id;
	}

	public void setTerm_id(String term_id) {
		this.term_id = term_id;
	}
	
	public String getTerm_mac() {
		return term_mac;
	}

	public void setTerm_mac(String term_mac) {
		this.term_mac = term_mac;
	}
}
