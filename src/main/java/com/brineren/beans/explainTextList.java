package com.brineren.beans;

/**
 * Explanatory tip text (a KJDB table, filled in by KJDB): typeId selects the tip.
 */
public class explainTextList {

	private int typeId;
	private String explainTextContent;

	public int getTypeId() {
		return typeId;
	}

	public String getExplainTextContent() {
		return explainTextContent;
	}
}
