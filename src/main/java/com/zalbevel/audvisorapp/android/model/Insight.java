/*
 * Models one playable insight parsed from the API: its title, streaming URL, expert, topics and
 * duration, plus the favourite and like state the app stamps onto it. Topic ids are derived from
 * the Topic list when none were set directly. The flag methods turn stored numbers and strings
 * into booleans.
 */
package com.zalbevel.audvisorapp.android.model;

import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Class for the Insights of an Zalbevel App. Every insight coming from the api
 * is mapped to an Insight object.
 */

public class Insight {
	/**
	 * Gson fills mId from the JSON key id.
	 */
	@SerializedName("id")
	private int mId;
	private String title;
	private ArrayList<Topic> topics;
	private ArrayList<Integer> topic_ids;
	/**
	 * New insights are normal cards unless setInsightType changes this; isNormalCard compares
	 * against INSIGHT_NORMAL.
	 */
	private String insightType = Insight.INSIGHT_NORMAL;
	private int expert_id;
	private Expert expert;
	public static String INSIGHT_NORMAL = "Normal_card";
	public static String INSIGHT_HINT_CARD = "Hint_card";
	private String streaming_url;
	private int favouriteId;
	private int likeId;
	private String created_at;
	private int duration;

	/*
	 * Default constructor
	 */
	public Insight() {
		// Favourite and like ids of zero mean not favourited and not liked. Both lists start empty
		// so the topic methods can iterate them at once.
		setFavouriteId(0);
		setLikeId(0);
		topic_ids = new ArrayList<Integer>();
		topics = new ArrayList<Topic>();
	}

	public String getInsightType() {
		return insightType;
	}

	public void setInsightType(String insightType) {
		this.insightType = insightType;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(int expert_id) {
		this.expert_id = expert_id;
	}

	/**
	 * When the id list is empty, it is replaced by the one rebuilt from topics. A non-empty list
	 * set through setTopic_ids is returned as it is.
	 */
	public ArrayList<Integer> getTopic_ids() {
		if(topic_ids.size()==0){
			topic_ids = getTopics();
		}
		return topic_ids;
	}

	public void setTopic_ids(ArrayList<Integer> topic_ids) {
		this.topic_ids = topic_ids;
	}

	@Override
	public String toString()

	{
		return getId() + "," + getTitle() + "," + getTopic_ids() + "," + getExpert_id() + "," + getStreaming_url() + "," + getFavouriteId();
	}

	public String getStreaming_url() {
		return streaming_url;
	}

	public void setStreaming_url(String streaming_url) {
		this.streaming_url = streaming_url;
	}

	public int getFavouriteId() {
		return favouriteId;
	}

	public void setFavouriteId(int favouriteId) {
		this.favouriteId = favouriteId;
	}

	/**
	 * Returns topic ids, not Topic objects. It clears topic_ids and refills it in topic order, so
	 * it overwrites any ids set through setTopic_ids.
	 */
	public ArrayList<Integer> getTopics() {
		topic_ids.clear();
		for (Topic topic : topics) {
			topic_ids.add(topic.getId());
		}
		return topic_ids;
	}

	public void setTopics(ArrayList<Topic> topics) {
		this.topics = topics;
	}

	/**
	 * Any positive favourite id counts; InsightManager stores the matching favorite record's id
	 * here and 0 on removal.
	 */
	public boolean isfavorite() {
		boolean returnVal = false;
		if (getFavouriteId() > 0) {
			returnVal = true;
		}
		return returnVal;
	}

	public String getModified_at() {
		return modified_at;
	}

	public void setModified_at(String modified_at) {
		this.modified_at = modified_at;
	}

	/**
	 * True when created_at is set and CommonUtility.getResultantDays reports 7 or fewer for it. An
	 * empty or null date is never newest.
	 */
	public boolean isNewest() {
		boolean returnValue = false;
		if (!TextUtils.isEmpty(this.created_at)) {
			if (CommonUtility.getResultantDays(this.getCreated_at()) <= 7) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Only a like id of exactly 1 counts; InsightManager sets 1 on like and 0 on unlike.
	 */
	public boolean isLiked() {
		boolean returnVal = false;
		if (getLikeId() == 1) {
			returnVal = true;
		}
		return returnVal;
	}

	public int getLikeId() {
		return likeId;
	}

	public void setLikeId(int likeId) {
		this.likeId = likeId;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public Expert getExpert() {
		return expert;
	}

	public void setExpert(Expert expert) {
		this.expert = expert;
	}

	public boolean isNormalCard() {
		boolean returnVal = false;
		if (Insight.INSIGHT_NORMAL.equals(getInsightType())) {
			returnVal = true;
		}
		return returnVal;
	}

	private String modified_at;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
