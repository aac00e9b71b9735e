package com.zalbevel.audvisorapp.android.model;

/**
 * One entry of the consumer's playlist: the favourite id and the insight it holds.
 */
public class Favorites {
	private int id;
	private Insight insight;

	public int getId() {
		return id;
	}

	public Insight getInsight() {
		return insight;
	}
}
