/*
 * Screen that loads the experts list and then the topics list from the server and shows them in a
 * three-page ViewPager (topics, experts, settings) with matching tab buttons. onCreate builds the
 * views in init, then importExperts, whose success starts importTopics, whose success runs
 * createTopicsList and then initiateMenuItems to attach the adapter; network and server errors
 * also reach initiateMenuItems. Fragments read the data through getTopics and getExperts. A
 * two-faced bottom bar flips between a now-playing face and a play-now face, driven by mIsFrontUp
 * and the current fragment. The activity finishes with RESULT_OK and the chosen ids, or
 * RESULT_CANCELED from the close button.
 */
package com.zalbevel.audvisorapp.android.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.adapter.ListFragmentAdapter;
import com.zalbevel.audvisorapp.android.adapter.TopicsExpertsActivityAdapter;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.fragments.BaseFragment;
import com.zalbevel.audvisorapp.android.fragments.ExpertsFragment;
import com.zalbevel.audvisorapp.android.fragments.SettingsFragment;
import com.zalbevel.audvisorapp.android.fragments.TopicsFragment;
import com.zalbevel.audvisorapp.android.intf.ListItem;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.intf.ScrollViewListener;
import com.zalbevel.audvisorapp.android.media.HLSMediaClientController;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.ErrorHandler;
import com.zalbevel.audvisorapp.android.model.Expert;
import com.zalbevel.audvisorapp.android.model.Topic;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.zalbevel.audvisorapp.android.util.Shaker;
import com.zalbevel.audvisorapp.android.views.ZalbevelEqualiser;
import com.zalbevel.audvisorapp.android.views.CustomScrollView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the pager's page listener, the click handler for the tabs and both bar faces, the media
 * controller listener, the bio-click target for list items and the scroll listener of the bio
 * card.
 */
public class TopicsExpertsActivity extends ZalbevelBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		HLSMediaClientController.MediaControllerListner,
		ListFragmentAdapter.BioClickListener, ScrollViewListener {

	public static final String TAG = TopicsExpertsActivity.class
			.getSimpleName();

	private static final int REQ_CODE_LOGIN = 100;

	/**
	 * Static, so every instance shares it and getCurrentIndex can read it without an instance;
	 * onCreate resets it to 0 and onPageSelected updates it.
	 */
	private static int mCurrentIndex;
	private ViewPager mViewPager;
	private View mBottomIndicatorFront;
	private View mBottomIndicatorRear;
	private Button mTopics;
	private Button mExperts;
	private ImageView mSettings;
	private TopicsExpertsActivityAdapter mTopicsExpertsActivityAdapter;
	/**
	 * True while the front (equaliser and title) face is attached to the indicator bar; it flips
	 * only halfway through toggleBottomBar's animation, not when the flip starts.
	 */
	public boolean mIsFrontUp = true;
	private ArrayList<ListItem> topicsList;
	private ArrayList<ListItem> expertsList;
	private ErrorHandler mError;
	private UrlConstants mUrlConstants;
	private ZalbevelEqualiser mZalbevelEqualiser;
	private AQuery mAquery;
	private RelativeLayout bioLayout;
	/**
	 * Set true as a flip starts and false when its second half ends.
	 */
	public boolean mIsAnimationRunning;
	/**
	 * Decides what the bottom bar close button does: hide the bio card when true, finish the
	 * activity when false.
	 */
	private boolean mIsBioShown;
	private Shaker mShaker = null;

	@Override
	protected void onPause() {
		// The shaker is created in onCreate, so the null check covers a pause before that; closing
		// here and starting in onResume stops shake detection while the screen is in the
		// background.
		if (mShaker != null) {
			mShaker.close();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mShaker != null) {
			mShaker.start();
		}
		super.onResume();
	}

	/**
	 * Page positions used by setCurrentItem, onPageSelected and getFragmentOnIndex; the adapter's
	 * fragment order has to match these values.
	 */
	public static final int TAB_TOPICS = 0;
	public static final int TAB_EXPERTS = 1;
	public static final int TAB_SETTINGS = 2;

	// ==============================================
	// OverRidden Functions
	// ==============================================
	private ArrayList<Integer> mSelectionList;
	/**
	 * Taken from the "previous_choice" extra (0 if absent); a value of 1 with a non-empty
	 * selection list makes initiateMenuItems show the play-now face.
	 */
	private int mChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before any view work because initiateMenuItems, reached later from the
		// network callbacks, depends on them.
		setChoice(getIntent().getIntExtra("previous_choice", 0));
		setSelectionList(getIntent().getIntegerArrayListExtra(
				"previous_selection"));
		Log.d(TAG, "choice is: " + getChoice() + "Selection IDS :"
				+ getSelectionList());
		mIsBioShown = false;
		bioLayout = (RelativeLayout) findViewById(R.id.menu_bio_card);
		// Must come before init, since init looks up every view in this layout.
		setContentView(R.layout.activity_topics_experts);
		mUrlConstants = new UrlConstants(this);

		mCurrentIndex = 0;
		mAquery = new AQuery(this);

		// Empty lists let getTopics and getExperts return non-null values before the responses
		// arrive.
		topicsList = new ArrayList<ListItem>();
		expertsList = new ArrayList<ListItem>();
		// init has to run before importExperts because the request callbacks use mViewPager, the
		// adapter and the tab buttons it sets up.
		init();
		enableShakeFeature();
		importExperts();
	}

	private void enableShakeFeature() {
		// Only the stop callback acts; starting a shake is just logged.
		mShaker = new Shaker(this, 3.0d, 2000, 4, new Shaker.Callback() {
			@Override
			public void shakingStarted() {
				Log.d(TAG, "Shake in effect");
			}

			@Override
			public void shakingStopped() {
				Log.d(TAG, "Current Tab is :" + mCurrentIndex);
				// A shake opens the URL selection screen only while the settings page is current,
				// so shaking on the other tabs does nothing.
				if (mCurrentIndex == TAB_SETTINGS) {
					Log.d(TAG, "shakingStopped getActivity()" + this);
					launchUrlSelectionActivity();
				}
			}
		});
	}

	// Helper function to get Current Tab Index
	public int getCurrentTabIndex() {
		// Reads the pager directly, whereas getCurrentIndex returns the value last stored by
		// onPageSelected.
		return mViewPager.getCurrentItem();
	}

	// ==============================================
	// Helper Functions
	// ==============================================
	private void importExperts() {
		// The dialog is shown before the connectivity check; when offline, no request is sent and
		// an offline error is shown instead.
		CommonUtility.showCustomProgressDialog(this, true);
		if (CommonUtility.isInternetAvailable(this)) {
			// GET with no body, tagged with TAG; on success the parsed experts are stored and only
			// then is the topics request started, so the two requests run one after the other.
			RequestHandler.getInstance().sendRequestWithBody(
					Request.Method.GET, mUrlConstants.getExpertsApi(), TAG,
					null, new RequestHandler.JsonRequestCompletedCallback() {

						@Override
						public void onSuccess(JSONObject response) {
							Log.d(TAG, "onSuccess Response:" + response);
							try {
								// The server reports errors in the normal response body, flagged
								// through its "type" field, so a successful HTTP reply can still
								// go to handleError.
								if (CommonUtility.isErrorJson(JsonParser
										.getJsonStringValue("type", response))) {
									handleError(response);
								} else {
									Expert mExpert = (Expert) JsonParser

											.parseResponseToObject(response,
													Expert.class);
									createExpertsList(mExpert.getExperts());
									importTopics();

								}

							} catch (Exception e) {
								// A parse exception here only closes the progress dialog and logs;
								// no dialog is shown and initiateMenuItems is not called.
								CommonUtility.cancelProgressDialog();
								Log.d(TAG,
										"Exception raised: "
												+ e.getLocalizedMessage());
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							Log.d(TAG, "onFailure Response:" + error.getMessage());
							CommonUtility.showErrorDialog(
									TopicsExpertsActivity.this,
									getString(R.string.error_offline),
									getString(R.string.error_response_error));
							// A network failure still attaches the adapter, so the tabs come up
							// with whatever lists are present.
							initiateMenuItems();

						}
					});
		}

		else {

			CommonUtility.showErrorDialog(this,
					getString(R.string.error_offline),
					getString(R.string.error_internet_offline));

		}

	}

	private void importTopics() {
		// Reached only from a successful experts response, so expertsList is already filled by the
		// time the topics arrive.
		CommonUtility.showCustomProgressDialog(this, true);
		if (CommonUtility.isInternetAvailable(this)) {
			RequestHandler.getInstance().sendRequestWithBody(
					Request.Method.GET, mUrlConstants.getTopicsApi(), TAG,
					null, new RequestHandler.JsonRequestCompletedCallback() {

						@Override
						public void onSuccess(JSONObject response) {

							try {
								if (CommonUtility.isErrorJson(JsonParser
										.getJsonStringValue("type", response))) {
									handleError(response);
								} else {
									Topic mTopic = (Topic) JsonParser
											.parseResponseToObject(response,
													Topic.class);
									// createTopicsList also attaches the adapter and closes the
									// progress dialog.
									createTopicsList(mTopic.getTopics());

								}

							} catch (Exception e) {
								// The progress dialog closes with the error that is shown.
								CommonUtility.showErrorDialog(
										TopicsExpertsActivity.this,
										getString(R.string.error_title),
										getString(R.string.error_response_error));
								// Unlike the experts request, no menu setup happens after this
								// dialog.
								Log.d(TAG, "Exception raised: " + e.getLocalizedMessage());
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							// As with the experts request, a network failure still attaches the
							// pager adapter.
							CommonUtility.showErrorDialog(
									TopicsExpertsActivity.this,
									getString(R.string.error_offline),
									getString(R.string.error_response_error));
							initiateMenuItems();
						}
					});
		}

		else {

			CommonUtility.showErrorDialog(this,
					getString(R.string.error_offline),
					getString(R.string.error_internet_offline));

		}

	}

	private void createExpertsList(ArrayList<Expert> experts) {
		// A new list replaces the old one instead of clearing it, so a reference taken earlier
		// from getExperts still points to the old list. Server order is kept.
		expertsList = new ArrayList<ListItem>();
		for (Expert exp : experts) {

			this.expertsList.add(exp);
		}

	}

	// Handle the Server in case of Errors. Display Error message acoordingly.
	private void handleError(JSONObject json) {
		// Stays false unless a code in the server's map matches the response code; in that case
		// the generic message below is shown instead.
		boolean errorFlag = false;
		try {
			mError = (ErrorHandler) JsonParser.parseResponseToObject(json,
					ErrorHandler.class);
			// Closed before any error dialog is shown.
			CommonUtility.cancelProgressDialog();
			int errorCode = mError.getCode();
			Map<Integer, String> errorCodeList;
			errorCodeList = mError.getErrorCodes();

			for (Map.Entry<Integer, String> errorString : errorCodeList
					.entrySet()) {

				// getKey() is an Integer unboxed against an int, so this compares values. Map keys
				// are unique, so at most one entry matches and at most one dialog comes from this
				// loop.
				if (errorString.getKey() == errorCode) {
					errorFlag = true;
					CommonUtility.showErrorDialog(this,
							getString(R.string.error_title),
							errorString.getValue());
					initiateMenuItems();
				}

			}

		} catch (Exception e) {
			// A parse failure or a missing map leaves errorFlag false, so the generic error below
			// is still shown.
			Log.d(TAG,
					"handleError Exception raised: " + e.getLocalizedMessage());
		}
		if (!errorFlag) {
			CommonUtility.showErrorDialog(this,
					getString(R.string.error_title), getResources().getString(
							R.string.error_response_error));
			initiateMenuItems();
		}
	}

	private void createTopicsList(ArrayList<Topic> topics) {
		// Rebuilt the same way as the experts list. The adapter is attached first and the progress
		// dialog is closed only afterwards.
		topicsList = new ArrayList<ListItem>();
		for (Topic top : topics) {

			this.topicsList.add(top);
		}
		initiateMenuItems();
		CommonUtility.cancelProgressDialog();

	}

	private void initiateMenuItems() {
		// The fragments are created here, after both lists are loaded. The topics tab is
		// highlighted by hand rather than through onPageSelected.
		mViewPager.setAdapter(mTopicsExpertsActivityAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(TAB_TOPICS);
		clearButtonSelection();
		mTopics.setTextColor(getResources().getColor(R.color.white));

		// Example: choice 1 with selection [4, 7] flips the bar to the play-now face; choice 0, or
		// a null or empty list, leaves the front face up.
		if (getChoice() == 1 && getSelectionList() != null
				&& !getSelectionList().isEmpty()) {
			toggleBottomBar(false);
		}
	}

	private void init() {
		mTopics = (Button) findViewById(R.id.tab_topics);
		mExperts = (Button) findViewById(R.id.tab_experts);
		mSettings = (ImageView) findViewById(R.id.tab_settings);

		mTopics.setOnClickListener(this);
		mExperts.setOnClickListener(this);
		mSettings.setOnClickListener(this);

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.indicator_bar);
		// Both faces are inflated against the indicator bar without being attached; only the front
		// face is added at first, and toggleBottomBar swaps them.
		mBottomIndicatorFront = LayoutInflater.from(this).inflate(
				R.layout.bottom_bar_front, parentLayout, false);
		mBottomIndicatorRear = LayoutInflater.from(this).inflate(
				R.layout.bottom_indicator_back, parentLayout, false);
		// Both faces have a close button, and both go to the same case in onClick.
		mBottomIndicatorRear.findViewById(R.id.bottom_bar_close)
				.setOnClickListener(this);
		mBottomIndicatorFront.findViewById(R.id.bottom_bar_close)
				.setOnClickListener(this);

		// The bar itself ends a flip at 180 degrees, so the rear face is pre-rotated by 180 to
		// read upright once it is shown, 360 in total.
		mBottomIndicatorRear.setRotationX(180);

		mBottomIndicatorRear.findViewById(R.id.btn_play_now)
				.setOnClickListener(this);

		mZalbevelEqualiser = (ZalbevelEqualiser) mBottomIndicatorFront
				.findViewById(R.id.equaliser);
		LinearLayout mZalbevelEqualiserParent = (LinearLayout) mBottomIndicatorFront
				.findViewById(R.id.equaliser_parent);
		// The equaliser area and the title text both go to the play/pause toggle in onClick.
		mZalbevelEqualiserParent.setOnClickListener(this);
		TextView textView = (TextView) mBottomIndicatorFront
				.findViewById(R.id.txt_playing_title);
		textView.setOnClickListener(this);

		parentLayout.addView(mBottomIndicatorFront);

		mViewPager = (ViewPager) findViewById(R.id.viewpager_topics_experts);
		// Created here but attached to the pager only in initiateMenuItems, after loading finishes
		// or fails.
		mTopicsExpertsActivityAdapter = new TopicsExpertsActivityAdapter(
				getFragmentManager());

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private void launchUrlSelectionActivity() {
		// Request code 101 is the one onActivityResult checks; the result is only logged.
		Intent intent = new Intent(this, ToggleApi.class);
		mIsAppGoingBackground = false;
		startActivityForResult(intent, 101);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 101 is handled; other request codes, including REQ_CODE_LOGIN, get only the
		// superclass handling.
		switch (requestCode) {
		case 101:
			switch (resultCode) {
			case RESULT_OK:
				Log.d(TAG, "Successfully changed Base url");
				break;

			case RESULT_CANCELED:
				Log.d(TAG, "Base url is not changed");
				break;
			}
			break;
		}
	}

	@Override
	public void onPageSelected(int pos) {
		// Each branch first resets all three tab highlights, then highlights the selected one and
		// logs an analytics event for it.
		switch (pos) {
		case TAB_TOPICS:
			FlurryAgent.logEvent(Constants.EVENT_TOPICS_PRESSED);
			clearButtonSelection();
			mTopics.setTextColor(getResources().getColor(R.color.white));
			break;

		case TAB_EXPERTS:
			FlurryAgent.logEvent(Constants.EVENT_EXPERT_PRESSED);
			clearButtonSelection();
			mExperts.setTextColor(getResources().getColor(R.color.white));
			break;

		case TAB_SETTINGS:
			FlurryAgent.logEvent(Constants.EVENT_SETTINGS_PRESSED);
			clearButtonSelection();
			mSettings.setImageDrawable(getResources().getDrawable(
					R.drawable.settings_on));
			break;
		}
		// The page's fragment decides which bar face to show; if it is not yet in the fragment
		// manager, the bar is left as it is.
		BaseFragment fragment = getFragmentOnIndex(pos);
		if (fragment != null) {
			toggleBottomBar(fragment.shouldShowBottomBarFront());
		}
		// Stored last, so the shake callback and getCurrentIndex see the new page only after the
		// highlight and the bar update.
		mCurrentIndex = pos;

	}

	private void clearButtonSelection() {
		mExperts.setTextColor(getResources().getColor(R.color.transparent_white));
		mTopics.setTextColor(getResources().getColor(R.color.transparent_white));
		mSettings.setImageDrawable(getResources().getDrawable(
				R.drawable.settings_off));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {

		mIsAppGoingBackground = false;
		super.onBackPressed();

	}

	@Override
	public void onClick(View view) {

		// The tab, toggle, close and play-now cases all sit inside this check.
		if (mViewPager != null) {
			switch (view.getId()) {
			case R.id.tab_topics:
				mViewPager.setCurrentItem(TAB_TOPICS);
				break;

			case R.id.tab_experts:
				mViewPager.setCurrentItem(TAB_EXPERTS);
				break;

			case R.id.tab_settings:
				mViewPager.setCurrentItem(TAB_SETTINGS);
				break;

			case R.id.equaliser_parent:
				// Paused is tested before playing, so if the music track is paused while the
				// voice-over plays, this resumes rather than pauses. Nothing happens while both
				// are idle or while no controller has been received.
				if (mMediaController != null
						&& (mMediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PAUSED || mMediaController
								.getVOStatus() == Track.TrackStatus.PAUSED)) {
					mMediaController.resumeMusic();
				} else if (mMediaController != null
						&& (mMediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PLAYING || mMediaController
								.getVOStatus() == Track.TrackStatus.PLAYING)) {
					mMediaController.pauseMusic();
				}
				break;

			// Same toggle as the equaliser area, so tapping the title also plays or pauses.
			case R.id.txt_playing_title:
				if (mMediaController != null
						&& (mMediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PAUSED || mMediaController
								.getVOStatus() == Track.TrackStatus.PAUSED)) {
					mMediaController.resumeMusic();
				} else if (mMediaController != null
						&& (mMediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PLAYING || mMediaController
								.getVOStatus() == Track.TrackStatus.PLAYING)) {
					mMediaController.pauseMusic();
				}
				break;

			case R.id.bottom_bar_close:

				mIsAppGoingBackground = false;
				// When the bio card is up, close slides it away instead of leaving the screen.
				if (mIsBioShown) {
					bioLayout = (RelativeLayout) findViewById(R.id.menu_bio_card);
					Display mdisp = getWindowManager().getDefaultDisplay();
					Point mdispSize = new Point();
					mdisp.getSize(mdispSize);
					// Example: a display 1920 px tall animates the card's translationY from 0 to
					// 1920, fully below the screen, over 700 ms. mIsBioShown stays true until the
					// animation ends.
					int maxY = mdispSize.y;
					ObjectAnimator animator_menu = ObjectAnimator.ofObject(
							bioLayout, "TranslationY", new IntEvaluator(), 0,
							maxY);
					animator_menu.setDuration(700);
					AnimatorSet fullAnim = new AnimatorSet();
					fullAnim.setDuration(700);
					fullAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							bioLayout.setVisibility(View.INVISIBLE);
							mIsBioShown = false;
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					fullAnim.play(animator_menu);
					fullAnim.start();
				} else {
					// Leaving without a choice returns RESULT_CANCELED and an empty intent.
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
					finish();
					overridePendingTransition(R.anim.empty, R.anim.slide_out);
				}

				break;

			// Only the rear face has this button. The result carries the current page's selected
			// ids under "List" and an "Identifier" of 1 for topics or 2 for experts; on the
			// settings page no identifier is added.
			case R.id.btn_play_now:
				mIsAppGoingBackground = false;
				Intent returnIntent = new Intent();
				returnIntent.putExtra("List",
						getFragmentOnIndex(mViewPager.getCurrentItem())
								.getSelectedIds());

				if (getFragmentOnIndex(mViewPager.getCurrentItem()).getTag()
						.equals(TopicsFragment.TAG)) {
					FlurryAgent
							.logEvent(Constants.EVENT_TOPICS_MENU_PLAY_NOW_BUTTON_PRESSED);
					returnIntent.putExtra("Identifier", 1);
				} else if (getFragmentOnIndex(mViewPager.getCurrentItem())
						.getTag().equals(ExpertsFragment.TAG)) {
					FlurryAgent
							.logEvent(Constants.EVENT_EXPERT_MENU_PLAY_NOW_BUTTON_PRESSED);
					returnIntent.putExtra("Identifier", 2);
				}

				setResult(RESULT_OK, returnIntent);
				finish();
				overridePendingTransition(R.anim.empty, R.anim.slide_out);
				break;
			}
		}
	}

	public void toggleBottomBar(boolean show) {
		// Returns without animating when the requested face is already up.
		if (show == mIsFrontUp) {
			return;
		}
		int startAngle, midAngle, endAngle;
		// Front up gives 0 to 90 to 180 degrees; rear up runs back from 180 to 90 to 0.
		if (mIsFrontUp) {
			startAngle = 0;
			midAngle = 90;
			endAngle = 180;
		} else {
			startAngle = 180;
			midAngle = 90;
			endAngle = 0;
		}
		final LinearLayout indicatorBar = (LinearLayout) findViewById(R.id.indicator_bar);
		// The first half takes 500 ms and the second 200 ms, with the faces swapped between them.
		ObjectAnimator animationStart = ObjectAnimator.ofObject(indicatorBar,
				"rotationX", new IntEvaluator(), startAngle, midAngle);// startAngle
																		// and
																		// midAngle
		animationStart.setDuration(500);
		animationStart.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				// At 90 degrees the bar is edge-on, so the face swap here is not seen; mIsFrontUp
				// changes at this point, not when the flip starts.
				indicatorBar.removeAllViews();
				if (mIsFrontUp) {
					indicatorBar.addView(mBottomIndicatorRear);
					mIsFrontUp = false;
				} else {
					indicatorBar.addView(mBottomIndicatorFront);
					mIsFrontUp = true;
				}
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		ObjectAnimator animationEnd = ObjectAnimator.ofObject(indicatorBar,
				"rotationX", new IntEvaluator(), midAngle, endAngle);// midAngle
																		// and
																		// endAngle
		animationEnd.setDuration(200);
		animationEnd.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				mIsAnimationRunning = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		AnimatorSet animationSet = new AnimatorSet();
		// Played in sequence so the second half starts from the angle where the swap happened.
		animationSet.playSequentially(animationStart, animationEnd);
		mIsAnimationRunning = true;
		animationSet.start();
	}

	/**
	 * Maps a page position to its fragment tag and looks the fragment up in the fragment manager;
	 * the result is null while that fragment has not been added.
	 */
	private BaseFragment getFragmentOnIndex(int index) {
		String tag = null;
		switch (index) {
		case TAB_TOPICS:
			tag = TopicsFragment.TAG;
			break;

		case TAB_EXPERTS:
			tag = ExpertsFragment.TAG;
			break;

		case TAB_SETTINGS:
			tag = SettingsFragment.TAG;
			break;

		default:
			break;
		}
		BaseFragment fragment = (BaseFragment) getFragmentManager()
				.findFragmentByTag(tag);
		return fragment;
	}

	// =======================================
	// Media Broadcasts
	// =======================================
	public static int getCurrentIndex() {
		// Gives other classes the last page stored by onPageSelected without needing an instance.
		return mCurrentIndex;
	}

	@Override
	public void onControllerInitiated(MediaController controller) {
		// The controller is kept even when there are no tracks, so the play/pause taps in onClick
		// can use it later; the title and equaliser are updated only when track specs exist.
		mMediaController = controller;
		if (controller.getTrackdetails().getTrackSpecs() == null
				|| controller.getTrackdetails().getTrackSpecs().isEmpty()) {
			return;
		}
		Track trackDetails = controller.getTrackdetails();
		TextView playingTitle = (TextView) mBottomIndicatorFront
				.findViewById(R.id.txt_playing_title);
		// The title comes from the spec at the controller's current track index.
		playingTitle.setText(mMediaController.getTrackdetails()
				.getTrackSpecs()
				.get(mMediaController.getTrackdetails().getTrackIndex())
				.getTitle());
		// Only PLAYING starts the equaliser; IDLE, PAUSED and every other status reset it.
		if (trackDetails.getTrackStatus() == Track.TrackStatus.IDLE) {
			disableEqualisers();
		} else if (trackDetails.getTrackStatus() == Track.TrackStatus.PLAYING) {
			enableEqualisers();
		} else if (trackDetails.getTrackStatus() == Track.TrackStatus.PAUSED) {
			disableEqualisers();
		} else {
			disableEqualisers();
		}
	}

	@Override
	public void onRecieveMediaBroadcasts(Context context, Intent intent) {
		// Play and resume start the equaliser; error, pause, stop, prepare and the next or
		// previous ready events reset it; info only logs.
		String action = intent.getAction();
		if (action.equals("player_error")) {
			disableEqualisers();
		} else if (action.equals("player_info")) {
			Log.v(TAG, "Rcieved info");
		} else if (action
				.equals("player_pause")) {
			disableEqualisers();
			Log.v(TAG, "Rcieved pause");
		} else if (action
				.equals("player_play")) {
			enableEqualisers();
			Log.v(TAG, "Rcieved play");
		} else if (action
				.equals("player_resume")) {
			enableEqualisers();
			Log.v(TAG, "Rcieved resume");
		} else if (action
				.equals("player_stop")) {
			disableEqualisers();
			Log.v(TAG, "Rcieved stop");
		} else if (action
				.equals("player_prepare")) {
			disableEqualisers();
			Log.v(TAG, "Rcieved prepare");
			// On prepare the title is refreshed from the current track index, because the track
			// may have changed.
			TextView txt_playing_title = (TextView) mBottomIndicatorFront
					.findViewById(R.id.txt_playing_title);
			txt_playing_title.setText(mMediaController.getTrackdetails()
					.getTrackSpecs()
					.get(mMediaController.getTrackdetails().getTrackIndex())
					.getTitle());
		} else if (action
				.equals("player_ready_next")) {
			disableEqualisers();
		} else if (action
				.equals("player_ready_previous")) {
			disableEqualisers();
		} else if (action
				.equals("launch_sign_up")) {

			// OK opens the login screen with REQ_CODE_LOGIN, except on the settings page, where
			// the dialog just closes.
			final AlertDialog alertDialog = new AlertDialog.Builder(
					TopicsExpertsActivity.this).create();

			alertDialog.setTitle(getResources().getString(R.string.error_title));
			alertDialog.setMessage(getResources().getString(
					R.string.sign_up_alert));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.cancel();
							if (!getFragmentOnIndex(
									mViewPager.getCurrentItem()).getTag()
									.equals(SettingsFragment.TAG)) {
								Intent intent = new Intent(
										TopicsExpertsActivity.this,
										LoginManagerActivity.class);
								mIsAppGoingBackground = false;
								startActivityForResult(intent, REQ_CODE_LOGIN);
							}
						}
					});
			alertDialog.show();
		}
	}

	private void enableEqualisers() {
		// Enabling also makes the view visible; disabling only resets it and does not change
		// visibility.
		mZalbevelEqualiser.setPlaying(true);
		mZalbevelEqualiser.setVisibility(View.VISIBLE);
	}

	private void disableEqualisers() {
		mZalbevelEqualiser.resetEqualiser();
	}

	// =======================================
	// Experts Bio Screen Listeners
	// =======================================
	public ArrayList<ListItem> getTopics() {
		// Returns the current list instance, which createTopicsList replaces when the topics load.
		return topicsList;
	}

	public ArrayList<ListItem> getExperts() {
		return expertsList;
	}

	@Override
	public void onBioClicked(int position) {
		// position indexes expertsList directly, so it must be a position in that list.
		showExpertBioScreen(position);
	}

	@SuppressWarnings("deprecation")
	private void showExpertBioScreen(int index) {
		// The flag is set before the slide-in starts, so a close tap during the animation already
		// slides the card out.
		mIsBioShown = true;
		bioLayout = (RelativeLayout) findViewById(R.id.menu_bio_card);
		String expertTitle = expertsList.get(index).getTitle();
		// Spaces are removed from the title so it can form part of the analytics event name.
		String expertTitleForTag = CommonUtility
				.getBlankSpaceFreeString(expertsList.get(index).getTitle());

		FlurryAgent.logEvent(Constants.EVENT_EXPERT_MENU_EXPERT_TITLE_PART1
				+ expertTitleForTag
				+ Constants.EVENT_EXPERT_MENU_INFO_BUTTON_PRESSED_PART2);

		Display mdisp = getWindowManager().getDefaultDisplay();
		Point mdispSize = new Point();
		mdisp.getSize(mdispSize);
		int maxY = mdispSize.y;
		ObjectAnimator animator_menu = ObjectAnimator.ofObject(bioLayout,
				"TranslationY", new IntEvaluator(), maxY, 0);
		animator_menu.setDuration(700);
		AnimatorSet fullAnim = new AnimatorSet();
		fullAnim.setDuration(700);
		fullAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The card is made visible and its scroll listener is attached on start, so the
				// arrows follow scrolling from the first frame.
				bioLayout.setVisibility(View.VISIBLE);
				CustomScrollView scrollView = (CustomScrollView) bioLayout
						.findViewById(R.id.bio_scroll_view);
				scrollView.setScrollViewListener(TopicsExpertsActivity.this);
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		fullAnim.play(animator_menu);
		fullAnim.start();

		TextView txtTitle = (TextView) bioLayout
				.findViewById(R.id.txt_menu_bio_title);
		TextView txtBio = (TextView) bioLayout
				.findViewById(R.id.txt_menu_expert_bio);
		ImageView promoImage = (ImageView) bioLayout
				.findViewById(R.id.img_menu_bio_product);
		ImageView expertBioImage = (ImageView) bioLayout
				.findViewById(R.id.img_menu_bio_expert);

		txtBio.setText(expertsList.get(index).getExpertBio());
		// The card is reused for every expert, so the size is reset to 22 before the length check.
		txtTitle.setTextSize(22);

		int length = expertTitle.length();
		// Size depends on how far the title exceeds 15 characters: 1 to 6 extra gives 17, 7 or 8
		// gives 15, more gives 13. Example: 20 characters gives 5 extra and size 17; 25 characters
		// gives 10 extra and size 13; 15 or fewer stays at 22.
		length = length - 15;
		if (length > 0) {
			Log.d(TAG, "Length is: " + expertTitle.length());

			if (length <= 3) {
				txtTitle.setTextSize(17);
			} else if (length <= 6) {
				txtTitle.setTextSize(17);
			} else if (length <= 8) {
				txtTitle.setTextSize(15);
			} else {
				txtTitle.setTextSize(13);
			}
		}
		Log.d(TAG, "TextSize is: " + txtTitle.getTextSize());
		txtTitle.setText(expertTitle);

		String link = expertsList.get(index).getExpert_bio_image();
		String promoLink = expertsList.get(index).getExpert_promo_image();
		Log.d(TAG, "link :" + link);
		Log.d(TAG, "promolink :" + promoLink);

		// An empty bio link shows a placeholder; otherwise a cached bitmap is used directly, or
		// the image is fetched with caching on and the view's current width passed as the target
		// width.
		if (TextUtils.isEmpty(link)) {
			expertBioImage.setImageResource(R.drawable.empty_profile);
		} else {

			Bitmap bmpCached = mAquery.getCachedImage(link);
			if (bmpCached != null) {
				mAquery.id(expertBioImage).image(bmpCached);
			} else {
				mAquery.id(expertBioImage).image(link, true, true,
						expertBioImage.getWidth(), 0, null,
						-1);
			}
		}

		// GONE rather than INVISIBLE, so a missing promo image takes no room in the scroll
		// content.
		if (TextUtils.isEmpty(promoLink)) {
			promoImage.setVisibility(View.GONE);
		} else {
			promoImage.setVisibility(View.VISIBLE);
			mAquery.id(promoImage).image(promoLink, true, true, 0, 0,
					new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							// The custom callback sets the bitmap itself, then after 500 ms reruns
							// onScrollChanged at the current position so the arrows reflect the
							// taller content.
							iv.setImageBitmap(bm);
							// Refresh the scroll arrows once the promo image has been laid out
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									CustomScrollView scrollView = (CustomScrollView) bioLayout.findViewById(R.id.bio_scroll_view);
									onScrollChanged(scrollView, scrollView.getScrollX(), scrollView.getScrollY(), scrollView.getScrollX(), scrollView.getScrollY());
								}
							}, 500);
						}
					});
		}
	}

	@Override
	public void onScrollChanged(CustomScrollView scrollView, int l,
			int t, int oldl, int oldt) {
		// Compares the last child's height with the viewport. Example: viewport 600 and child 1000
		// give only the lower arrow at scrollY 0, both at 200, and only the upper at 400, where
		// 1000 equals 600 plus 400. A child shorter than the viewport hides both; equal heights
		// match no branch and leave the arrows unchanged.
		View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
		if (child.getHeight() < scrollView.getHeight()) {
			bioLayout.findViewById(R.id.bio_lower_arrow).setVisibility(
					View.INVISIBLE);
			bioLayout.findViewById(R.id.bio_upper_arrow).setVisibility(
					View.INVISIBLE);
		} else if (child.getHeight() > scrollView.getHeight()
				&& scrollView.getScrollY() == 0) {
			bioLayout.findViewById(R.id.bio_lower_arrow).setVisibility(View.VISIBLE);
			bioLayout
					.findViewById(R.id.bio_upper_arrow).setVisibility(
							View.INVISIBLE);
		} else if (child.getHeight() > scrollView.getHeight()
				&& child.getHeight() == scrollView.getHeight()
						+ scrollView.getScrollY()) {
			bioLayout.findViewById(R.id.bio_lower_arrow).setVisibility(
					View.INVISIBLE);
			bioLayout.findViewById(R.id.bio_upper_arrow).setVisibility(
					View.VISIBLE);
		} else if (child.getHeight() > scrollView.getHeight()
				&& scrollView.getScrollY() > 0) {
			bioLayout.findViewById(R.id.bio_lower_arrow).setVisibility(
					View.VISIBLE);
			bioLayout.findViewById(R.id.bio_upper_arrow).setVisibility(
					View.VISIBLE);
		}
	}

	public ArrayList<Integer> getSelectionList() {
		return mSelectionList;
	}

	public void setSelectionList(ArrayList<Integer> selectionList) {
		this.mSelectionList = selectionList;
		// Setting the list logs the ids as well.
		Log.d(TAG, "Selected IDS:" + mSelectionList);
	}

	public int getChoice() {
		return mChoice;
	}

	public void setChoice(int choice) {
		this.mChoice = choice;
	}
}
