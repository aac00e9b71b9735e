package com.zalbevel.audvisorapp.android.model;

/**
 * Details of one insight: its expert (with the expert's voice-over) and the insight's own
 * voice-over.
 */
public class InsightDetails {
	private Expert expert;
	private String insight_voiceoverurl;

	public Expert getExpert() {
		return expert;
	}

	public String getInsight_voiceoverurl() {
		return insight_voiceoverurl;
	}
}
