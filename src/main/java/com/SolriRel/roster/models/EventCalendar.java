/*
 * Wraps one private event id that no accessor exposes.
 */
package com.SolriRel.roster.models;

public class EventCalendar {
	private int idEvent;
	
	public EventCalendar(){	
	}
}
