/*
 * Collects app-wide values: folders under external storage, preference keys, the current playlist
 * mode with its title, and analytics event names. The folder paths are fixed once when the class
 * loads. MODE_ID and MODE_STRING are the only non-final fields, so they act as shared state that
 * ZalbevelHomeScreenActivity writes whenever a playlist loads.
 */
package com.zalbevel.audvisorapp.android.constants;

import android.os.Environment;

public class Constants {

	/**
	 * Adding a String to a File gives the File's path, so with external storage at /sdcard this is
	 * /sdcard/Android/data/com.zalbevel.audvisorapp.android; it is computed at class load and not
	 * updated afterwards.
	 */
	private static final String APP_FOLDER = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.zalbevel.audvisorapp.android";
	/** Image cache of AQuery */
	public static final String THUMBNAIL_FOLDER = APP_FOLDER + "/thumbnails";
	/** Downloaded expert and insight voice-overs, named by the hash of their url */
	public static final String VOICE_OVER_FOLDER = APP_FOLDER + "/voiceovers";
	/** Folder that CommonUtility.createTestStageText writes and getBaseUrl reads */
	public static final String API_PATH = Environment.getExternalStorageDirectory() + "/data/stagetest/";

	// Preferences
	public static final String PREFERENCE_MEDIA_SETTINGS = "media_settings";
	public static final String SHOULD_PLAY_IN_BACKGROUND = "should_play_in_background";
	public static final String PLAYED_INSIGHT_COUNT = "played_insight_count";

	/**
	 * Current playlist mode, sent as "mode": 1 recommended, 2 newest, 3 popular. MODE_STRING is its
	 * title, "MY PLAYLIST" while the favourites play.
	 */
	public static int MODE_ID = 1;
	/**
	 * Neither field is persisted. loadPlaylist resets MODE_ID from the stored mode and picks the
	 * title at index MODE_ID - 1, so only 1 to 3 fit; the favourites path overwrites MODE_STRING
	 * alone, leaving MODE_ID at the last list mode.
	 */
	public static String MODE_STRING = "RECOMMENDED";

	// Analytics events
	public static final String EVENT_PLAY_PRESS = "Play_Pressed";
	public static final String EVENT_PAUSE_PRESS = "Pause_Pressed";
	public static final String EVENT_NEXT_PRESSED = "Next_Pressed";
	public static final String EVENT_PREVIOUS_PRESSED = "Previous_Pressed";
	public static final String EVENT_INSIGHT_SCREEN_FWD_BTN_PRESSED = "Insight_Screen_Forward_Button_Pressed";
	public static final String EVENT_INSIGHT_SCREEN_REWIND_BTN_PRESSED = "Insight_Screen_Rewind_Button_Pressed";
	public static final String EVENT_INSIGHT_SCREEN_SWIPE_DOWN_MOTION = "Insight_Screen_Swipe_Down";
	public static final String EVENT_TOPICS_PRESSED = "Menu_Topics_Pressed";
	public static final String EVENT_EXPERT_PRESSED = "Menu_Experts_Pressed";
	public static final String EVENT_SETTINGS_PRESSED = "Menu_Settings_Pressed";
	public static final String EVENT_TOPICS_MENU_PLAY_NOW_BUTTON_PRESSED = "Topics_Menu_Play_Now_Button_Pressed";
	public static final String EVENT_EXPERT_MENU_PLAY_NOW_BUTTON_PRESSED = "Expert_Menu_Play_Now_Button_Pressed";
	public static final String EVENT_EXPERT_MENU_INFO_BUTTON_PRESSED = "Expert_Menu_Info_Button_Pressed";
	/** Title events: PART1 + title without blanks + PART2 */
	public static final String EVENT_TOPICS_MENU_TOPICS_TITLE_PART1 = "Topics_Menu_";
	/**
	 * The _Selected ending is shared by both menus, so a topic titled Time Management logs
	 * Topics_Menu_TimeManagement_Selected; an expert's info button ends with _Info_Button_Pressed
	 * instead.
	 */
	public static final String EVENT_EXPERT_MENU_EXPERT_TITLE_PART1 = "Expert_Menu_";
	public static final String EVENT_EXPERT_TOPICS_MENU_TITLE_PART2 = "_Selected";
	public static final String EVENT_EXPERT_MENU_INFO_BUTTON_PRESSED_PART2 = "_Info_Button_Pressed";
	public static final String EVENT_SETTINGS_MENU_LOGIN_BUTTON_PRESSED = "Settings_Menu_Login_Button_Pressed";
	public static final String EVENT_SETTINGS_MENU_LOGOUT_BUTTON_PRESSED = "Settings_Menu_Logout_Button_Pressed";
	public static final String EVENT_SETTINGS_MENU_BACKGROUND_PLAY_ON_BUTTON_PRESSED = "Settings_Menu_Background_Play_On_Button_Pressed";
	public static final String EVENT_SETTINGS_MENU_BACKGROUND_PLAY_OFF_BUTTON_PRESSED = "Settings_Menu_Background_Play_Off_Button_Pressed";
	public static final String EVENT_SIGN_UP_SCREEN_SIGN_UP_BTN_PRESSED = "Sign_Up_Screen_Sign_Up_Button_Pressed";
	public static final String EVENT_SIGN_UP_SCREEN_HAVE_ACCOUNT = "Sign_Up_Screen_Have_Account_Pressed";
}
