/*
 * Holds the details of one card image: its name, address, property and review messages, plus an
 * int status. It implements Serializable directly and declares no serialVersionUID, so the runtime
 * derives one from the class shape. Any change to the fields then makes previously serialized
 * copies fail to load.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * 卡片 多图信息
 * 
 */
public class CardMore implements Serializable {

	/**
	 * 审核详情
	 */
	private String approval_details;
	/**
	 * 图片名称信息
	 */
	private String img_name;
	/**
	 * 图片地址
	 */
	private String img_url;
	/**
	 * 图片标准属性
	 */
	private String img_property;
	/**
	 * 图片标准属性 介绍信息
	 */
	private String img_property_msg;
	/**
	 * 图片状态
	 */
	private int img_status;
	/**
	 * 图片状态 验证状态信息内容
	 */
	private String img_status_msg;

	public String getApproval_details() {
		return approval_details;
	}

	public void setApproval_details(String approval_details) {
		this.approval_details = approval_details;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getImg_property() {
		return img_property;
	}

	public void setImg_property(String img_property) {
		this.img_property = img_property;
	}

	public String getImg_property_msg() {
		return img_property_msg;
	}

	public void setImg_property_msg(String img_property_msg) {
		this.img_property_msg = img_property_msg;
	}

	/**
	 * Returns 0 when never set, since img_status is a primitive int; img_status_msg is null in
	 * that case.
	 */
	public int getImg_status() {
		return img_status;
	}

	public void setImg_status(int img_status) {
		this.img_status = img_status;
	}

	public String getImg_status_msg() {
		return img_status_msg;
	}

	public void setImg_status_msg(String img_status_msg) {
		this.img_status_msg = img_status_msg;
	}

}
