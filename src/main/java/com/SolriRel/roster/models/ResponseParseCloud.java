/*
 * Pairs a list of parsed event responses with an int status; until the setters run, the list is
 * null rather than empty and the status is -1.
 */
package com.SolriRel.roster.models;

import java.util.ArrayList;

/**
 * Holds the parsed cloud response.
 */

public class ResponseParseCloud {

	private ArrayList<EventResponse> eventResponses = null;
	private int status = -1;

	public ArrayList<EventResponse> getEventResponses() {
		return eventResponses;
	}

	public void setEventResponses(ArrayList<EventResponse> eventResponses) {
		this.eventResponses = eventResponses;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
