package com.brineren.beans;

/**
 * Common result envelope of the gateway replies read by beans.JSONFunctions: the same as General
 * (code 0 = success, -1 = no "<method>_response" node, otherwise result_code; msg =
 * result_code_msg).
 */
public class Result extends General {

	private static final long serialVersionUID = 1L;
}
