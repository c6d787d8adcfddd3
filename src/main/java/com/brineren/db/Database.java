/*
 * Only the operations are declared here. AirPerson records come in two sets, Dengji and Lianxi,
 * each with add, list and update methods, and the update methods return an int. Cards are read
 * back as whole lists, and the bdk pairs also take a member_id string next to the card.
 */
package com.brineren.db;

import com.brineren.beans.AirPerson;
import com.brineren.beans.BankCard;
import com.brineren.beans.HKInfo;
import com.brineren.beans.Module;
import com.brineren.beans.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The older local store (see DatabaseImpl): the user row, passengers and contacts, transfer payees,
 * cards and the home modules.
 */
public interface Database {

	void addUser(User user);

	void LogouUser();

	User getUser();

	void addDengjiPerson(AirPerson person);

	List<AirPerson> getdengjiPersons();

	void deleteDengjiPerson();

	void addLianxiPerson(AirPerson person);

	List<AirPerson> getLianxiPerson();

	int updateDengjiPerson(AirPerson person);

	int updateLianxiPerson(AirPerson person);

	void addZzHkPerson(HKInfo info);

	List<HKInfo> getHKInfoList();

	void addxyk(BankCard info);

	List<BankCard> getxykList();

	void addbdk(BankCard card, String member_id);

	List<BankCard> getbdkList(String member_id);

	void addbdk2(BankCard card, String member_id);

	List<BankCard> getbdkList2(String member_id);

	ArrayList<Module> getmodules();

	void addModules(ArrayList<Module> modules);
}
