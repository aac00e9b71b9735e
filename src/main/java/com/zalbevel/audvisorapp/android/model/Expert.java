/*
 * Carries one expert's profile data, mapped from JSON by Gson, and exposes it as a ListItem for
 * menus. The image getters treat a value ending in "/" as absent and fall back along a chain: the
 * bio image falls back to the thumbnail, and the thumbnail and list-view image fall back to the
 * avatar link, which itself turns such a value into "". expertImage and isResolved hold a bitmap
 * and a flag that callers set through their setters.
 */
package com.zalbevel.audvisorapp.android.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalbevel.audvisorapp.android.intf.ListItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class for Experts in an Zalbevel App. Contains the information of experts.
 */
public class Expert implements Serializable, ListItem {
	private int id;
	private String title;
	private String subtitle;
	private String link;
	private String avatar_link;
	private String twitter_handle;
	private String type;
	/**
	 * Gson maps the JSON key expert_bio onto expertBio; the other fields are matched by their own
	 * names.
	 */
	@SerializedName("expert_bio")
	private String expertBio;
	/**
	 * Starts as an empty list so getExperts() is non-null until setExperts replaces it.
	 */
	private ArrayList<Expert> experts = new ArrayList<Expert>();
	private String expert_promo_image;
	private String expert_thumbnail_image;
	private String expert_bio_image;
	private String listview_image;
	private String expert_voiceoverurl;

	private Bitmap expertImage;
	private boolean isResolved = false;

	public int getId() {
		return id;
	}

	public void setTwitterhandle(String twitter_handle) {
		this.twitter_handle = twitter_handle;
	}
	
	public String getTwitterHandle(){
		return this.twitter_handle;
	}

	public String getExpert_voiceoverurl() {
		return expert_voiceoverurl;
	}

	public void setExpert_voiceoverurl(String expert_voiceoverurl) {
		this.expert_voiceoverurl = expert_voiceoverurl;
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

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * A link ending in "/" becomes "", while null and "" pass through unchanged.
	 */
	public String getAvatar_link() {
		String avatarLink = avatar_link;
		if (!TextUtils.isEmpty(avatarLink) && avatarLink.endsWith("/")) {
			avatarLink = "";
		}
		return avatarLink;
	}

	public void setAvatar_link(String avatar_link) {
		this.avatar_link = avatar_link;
	}

	/**
	 * Menus show the list-view image, so they inherit its fallback to the avatar link.
	 */
	@Override
	public String getMenuItemImage() {
		return getListview_image();
	}

	
	/**
	 * The 2x link overwrites the single avatar link, since there is no separate field for it.
	 */
	@Override
	public void setAvatar_link_2x(String link) {
		this.setAvatar_link(link);		
	}
	

	public int getIdentity() {
		return 2;
	}

	@Override
	public String toString() {
		// Prints the raw avatar_link field, so a value ending in "/" shows here even though
		// getAvatar_link would return "".
		return title + " " + subtitle + " " + avatar_link + ", BIO: " + expertBio;
	}

	public Bitmap getExpertImage() {
		return expertImage;
	}

	public void setExpertImage(Bitmap expertImage) {
		this.expertImage = expertImage;
	}

	public String getExpertBio() {
		return expertBio;
	}

	public void setExpertBio(String expertBio) {
		this.expertBio = expertBio;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<Expert> getExperts() {
		return experts;
	}

	public void setExperts(ArrayList<Expert> experts) {
		this.experts = experts;
	}

	/**
	 * Null or a trailing "/" gives "", with no fallback. An empty string is returned as "".
	 */
	public String getExpert_promo_image() {
		String promoImage = expert_promo_image;
		if(promoImage==null ||(!TextUtils.isEmpty(promoImage) && promoImage.endsWith("/"))){
			promoImage = "";
		}
		return promoImage;
	}

	public void setExpert_promo_image(String expert_promo_image) {
		this.expert_promo_image = expert_promo_image;
	}

	/**
	 * Falls back to getAvatar_link() for null or a trailing "/". An empty string is kept as "",
	 * because TextUtils.isEmpty stops the "/" check.
	 */
	public String getExpert_thumbnail_image() {
		String thumbnailImage = expert_thumbnail_image;
		if (thumbnailImage==null || (!TextUtils.isEmpty(thumbnailImage) && thumbnailImage.endsWith("/"))) {
			thumbnailImage = getAvatar_link();
		}
		return thumbnailImage;
	}

	public void setExpert_thumbnail_image(String expert_thumbnail_image) {
		this.expert_thumbnail_image = expert_thumbnail_image;
	}

	/**
	 * Chains through the thumbnail getter. For example, with the bio image null, the thumbnail
	 * "t/" and the avatar "a.png", the thumbnail resolves to "a.png" and so does this method.
	 */
	public String getExpert_bio_image() {
		String bioImage = expert_bio_image;
		if (bioImage==null || (!TextUtils.isEmpty(bioImage) && bioImage.endsWith("/"))) {
			bioImage = getExpert_thumbnail_image();
		}
		return bioImage;
	}

	public void setExpert_bio_image(String expert_bio_image) {
		this.expert_bio_image = expert_bio_image;
	}

	/**
	 * Same rule as the thumbnail: null or a trailing "/" falls back to the avatar link.
	 */
	public String getListview_image() {
		String listviewImage = listview_image;
		if (listviewImage==null || (!TextUtils.isEmpty(listviewImage) && listviewImage.endsWith("/"))) {
			listviewImage = getAvatar_link();
		}
		return listviewImage;
	}

	public void setListview_image(String listview_image) {
		this.listview_image = listview_image;
	}

	public boolean isResolved() {
		return isResolved;
	}

	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}

	
}
