/*
 * Holds one passenger or contact for flight and train orders. It is Serializable, so it can travel
 * in a Bundle or Intent extra. IDtype and passengerType are plain ints whose values are set by the
 * caller.
 */
package com.brineren.beans;

import java.io.Serializable;

/**
 * Flight/train passenger or contact person.
 */
public class AirPerson implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String identity;
	private int IDtype;
	private int passengerType;
	private String tel;
	private String email;
	/**
	 * A chosen-state flag kept with the person data, so it is serialized along with it.
	 */
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getIDtype() {
		return IDtype;
	}

	public void setIDtype(int IDtype) {
		this.IDtype = IDtype;
	}

	public int getPassengerType() {
		return passengerType;
	}

	public void setPassengerType(int passengerType) {
		this.passengerType = passengerType;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
