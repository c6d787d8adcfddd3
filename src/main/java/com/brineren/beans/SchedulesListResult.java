/*
 * Pairs a success flag, which is false by default, with a list of schedule entries that stays null
 * until it is set; nothing ties the flag to the list.
 */
package com.brineren.beans;

import java.util.ArrayList;

public class SchedulesListResult extends General {

	private boolean isSuccess;

	private ArrayList<Schedules> schedulesList;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public ArrayList<Schedules> getSchedulesList() {
		return schedulesList;
	}

	public void setSchedulesList(ArrayList<Schedules> schedulesList) {
		this.schedulesList = schedulesList;
	}
}
