/*
 * Serializable contract for list entries, exposing an id, titles, and menu, bio and promo image
 * fields.
 */
package com.zalbevel.audvisorapp.android.intf;

import java.io.Serializable;

public interface ListItem extends Serializable {
	int getId();

	void setId(int id);

	String getTitle();

	void setTitle(String title);

	String getSubtitle();

	String getMenuItemImage();

	String getExpertBio();

	String getExpert_promo_image();

	String getExpert_bio_image();

	void setAvatar_link_2x(String link);

	int getIdentity();
}
