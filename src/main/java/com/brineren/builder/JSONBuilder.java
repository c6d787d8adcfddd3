/*
 * Base class for turning a JSONObject into an object of type T: each subclass implements build and
 * may use the root set through setRoot.
 */
package com.brineren.builder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description : 用于将JSONObject 转换为对象
 */
public abstract class JSONBuilder<T> {

	protected String root = "";

	public void setRoot(String root) {

		this.root = root;
	}

	/**
	 * JSONObject 转换为对象
	 */
	public abstract T build(JSONObject jsonObject) throws JSONException;

}
