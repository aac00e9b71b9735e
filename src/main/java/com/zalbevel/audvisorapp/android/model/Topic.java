package com.zalbevel.audvisorapp.android.model;

import com.zalbevel.audvisorapp.android.intf.ListItem;

import java.util.ArrayList;

/**
 * Class for Topics in an Zalbevel App. The topics reply maps to one Topic whose topics list
 * holds them all.
 */
public class Topic implements ListItem {
	private int id;
	private String title;
	private String subtitle;
	private String avatar_link;
	private ArrayList<Topic> topics = new ArrayList<Topic>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * A topic's menu image is its avatar link.
	 */
	@Override
	public String getMenuItemImage() {
		return avatar_link;
	}

	@Override
	public void setAvatar_link_2x(String link) {
		this.avatar_link = link;
	}

	/**
	 * Topics have no bio or expert images, so these are "".
	 */
	@Override
	public String getExpertBio() {
		return "";
	}

	@Override
	public String getExpert_promo_image() {
		return "";
	}

	@Override
	public String getExpert_bio_image() {
		return "";
	}

	public int getIdentity() {
		return 1;
	}

	public ArrayList<Topic> getTopics() {
		return topics;
	}
}
