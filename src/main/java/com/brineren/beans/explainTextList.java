package com.brineren.beans;

/**
 * Explanatory tip text (a KJDB table): typeId selects the tip.
 */
public class explainTextList {

	private int id;
	private int typeId;
	private String explainTextContent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getExplainTextContent() {
		return explainTextContent;
	}

	public void setExplainTextContent(String explainTextContent) {
		this.explainTextContent = explainTextContent;
	}
}
