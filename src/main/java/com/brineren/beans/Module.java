/*
 * Home tile bean holding an int id, an int image id, a name and a select flag. Each starts at its
 * Java default and changes only through its setter.
 */
package com.brineren.beans;

/**
 * Home screen function tile.
 */
public class Module {

	private int id;
	private int img_id;
	private String moduleName;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
