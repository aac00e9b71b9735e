package com.zalbevel.audvisorapp.android.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.adapter.HomeStackAdapter;
import com.zalbevel.audvisorapp.android.common.CustomBottomUpSlider;
import com.zalbevel.audvisorapp.android.common.HintCardHelper;
import com.zalbevel.audvisorapp.android.common.JsonCreator;
import com.zalbevel.audvisorapp.android.common.JsonParser;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.constants.UrlConstants;
import com.zalbevel.audvisorapp.android.gcm.GcmRegTask;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.intf.OnCustomDialogListener;
import com.zalbevel.audvisorapp.android.intf.PostListener;
import com.zalbevel.audvisorapp.android.intf.ZalbevelStackListener;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.Consumer;
import com.zalbevel.audvisorapp.android.model.ErrorHandler;
import com.zalbevel.audvisorapp.android.model.Favorites;
import com.zalbevel.audvisorapp.android.model.Insight;
import com.zalbevel.audvisorapp.android.model.InsightManager;
import com.zalbevel.audvisorapp.android.model.NotificationMessage;
import com.zalbevel.audvisorapp.android.model.TwitterConnect;
import com.zalbevel.audvisorapp.android.net.RequestHandler;
import com.zalbevel.audvisorapp.android.util.CommonUtility;
import com.zalbevel.audvisorapp.android.views.ZalbevelProgressWheel;
import com.zalbevel.audvisorapp.android.views.ZalbevelStackView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The launcher. Registers the device, loads the playlist into the card stack and keeps the stack
 * and its playing card in step with the media service. A card turns to its info page (more, expert
 * image) or its share page (share); the page's back button turns it back.
 */
public class ZalbevelHomeScreenActivity extends ZalbevelBaseActivity implements View.OnClickListener,
		ZalbevelStackListener, OnCustomDialogListener, PostListener {

	private static final String TAG = ZalbevelHomeScreenActivity.class.getSimpleName();
	private static final int REQ_MENU = 1, REQ_LOGIN = 2, REQ_FACEBOOK = 3;
	private static final int PAGE_INFO = 1, PAGE_SHARE = 2;
	/** Titles of the playlist modes 1 to 3. */
	private static final String[] MODE_TITLES = {"RECOMMENDED", "NEWEST", "POPULAR"};

	/**
	 * True while a card shows its share page; the service then holds auto-next and lock-screen
	 * next.
	 */
	public static boolean mIsShareUp;
	/**
	 * True while the add-to-playlist bar shows; ZalbevelHomeLayout then sends touches above the
	 * bottom band to onBypassedClick.
	 */
	public boolean mAddPlaylstIndicator;

	private ZalbevelStackView mStackView;
	private TextView mModeButton;
	private View mAddToPlaylistBar;
	private HomeStackAdapter mAdapter;
	/** A loaded playlist not yet on the stack; it waits there for the media controller. */
	private InsightManager mPendingManager;
	private HintCardHelper mHintCardHelper;
	private TwitterConnect mTwitterConnect;
	private Handler mHandler = new Handler();
	/** Adapter index of the top card, so a hint card that leaves the top can be dropped. */
	private int mTopIndex;
	private int mPageState;
	private View mTurnedCard;
	/** The insight that the add-to-playlist bar adds or removes. */
	private Insight mBarInsight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zalbevel_home);
		mIsShareUp = false;
		mStackView = (ZalbevelStackView) findViewById(R.id.stack_view);
		mStackView.setCardChangeListener(this);
		mModeButton = (TextView) findViewById(R.id.btn_playlist_mode);
		mModeButton.setOnClickListener(this);
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_add_to_playlist).setOnClickListener(this);
		mAddToPlaylistBar = findViewById(R.id.layout_add_to_playlist);
		mHintCardHelper = new HintCardHelper(this);
		mTwitterConnect = new TwitterConnect(this);
		mTwitterConnect.setTwitterListener(this);

		// Opened from the push notification: its messages are shown one after another
		NotificationMessage message = (NotificationMessage) getIntent().getSerializableExtra("notification_message");
		if (message != null) {
			NotificationMessage.get().getAlertMessages().addAll(message.getMessages());
			CommonUtility.cancelNotification(this);
			CommonUtility.showNotificationAlert(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean apiChanged = CommonUtility.isApiChanged(this);
		if (apiChanged) {
			PreferenceHelper.storePrefInt(this, "api_change", 0);
		}
		// A new server or an unregistered device registers first; a first start or a new user loads
		if (apiChanged || !CommonUtility.isDeviceRegistered(this)) {
			registerDevice();
		} else if ((mAdapter == null && mPendingManager == null) || CommonUtility.isUserDetailsChanged(this)) {
			loadPlaylist();
		}
	}

	/**
	 * Registers the device, stores the consumer id as user_id, registers for GCM unless done, and
	 * loads the playlist.
	 */
	private void registerDevice() {
		RequestHandler.getInstance().sendRequestWithBody(Request.Method.POST, new UrlConstants(this).getDeviceRegistrationApi(),
				TAG, new JsonCreator().getDeviceRegistrationJson(this), new Reply(0) {
					@Override
					void onReply(JSONObject response) {
						Consumer consumer = (Consumer) JsonParser.parseResponseToObject(response, Consumer.class);
						PreferenceHelper.storePrefInt(ZalbevelHomeScreenActivity.this, "user_id", consumer.getId());
						if (!CommonUtility.isGCMRegistered(ZalbevelHomeScreenActivity.this)) {
							new GcmRegTask(ZalbevelHomeScreenActivity.this).execute();
						}
						loadPlaylist();
					}
				});
	}

	/**
	 * Loads the playlist of the stored menu selection in the stored mode, for the current user.
	 */
	private void loadPlaylist() {
		Constants.MODE_ID = CommonUtility.getPlayListMode(this);
		showMode(MODE_TITLES[Constants.MODE_ID - 1]);
		PreferenceHelper.storePrefInt(this, "pre_user_id", PreferenceHelper.getIntPref(this, "user_id"));
		JSONObject body = new JsonCreator().getRecommendationJsonObject(this,
				PreferenceHelper.getPrefIntArray(this, "menu_items"), PreferenceHelper.getIntPref(this, "menu_items_choice"));
		RequestHandler.getInstance().sendRequestWithBody(Request.Method.POST, new UrlConstants(this).getPlaylistApi(), TAG,
				body, new Reply(0) {
					@Override
					void onReply(JSONObject response) {
						showPlaylist((InsightManager) JsonParser.parseResponseToObject(response, InsightManager.class));
					}
				});
	}

	private void showMode(String title) {
		Constants.MODE_STRING = title;
		mModeButton.setText(title);
	}

	/**
	 * Adds the hint cards and puts the playlist on the stack, or keeps it until the media
	 * controller is bound.
	 */
	private void showPlaylist(InsightManager manager) {
		mHintCardHelper.appendHintCards(manager.getInsights());
		mPendingManager = manager;
		if (mMediaController != null) {
			startPlaylist();
		}
	}

	/**
	 * The adapter needs the controller before the manager, whose tracks it queues; the first one
	 * starts playing.
	 */
	private void startPlaylist() {
		closePage();
		mAdapter = new HomeStackAdapter(this);
		mAdapter.setMediaController(mMediaController);
		mAdapter.setmInsightManager(mPendingManager);
		mPendingManager = null;
		mTopIndex = 0;
		mStackView.setAdapter(mAdapter, true);
	}

	@Override
	public void onControllerInitiated(MediaController mediaController) {
		super.onControllerInitiated(mediaController);
		if (mPendingManager != null) {
			startPlaylist();
		} else {
			followPlayer();
		}
	}

	/**
	 * Moves the stack to the service's track when the service moved by itself.
	 */
	private void followPlayer() {
		// No adapter means no playlist of this screen yet, and maybe no controller
		if (mAdapter != null && mMediaController.getTrackdetails().getTrackIndex() != mStackView.getStackTopAdapterIndex()) {
			mStackView.setCurrentItem(mMediaController.getTrackdetails().getTrackIndex(), false, false);
		}
	}

	/**
	 * A hint card that left the top is dropped from the stack and the playlist for good; the new
	 * top card plays unless the player is on it already.
	 */
	@Override
	public void onCardChanged(int index, int mode) {
		closePage();
		ArrayList<Insight> insights = mAdapter.getmInsightManager().getInsights();
		if (mTopIndex != index && !insights.get(mTopIndex).isNormalCard()) {
			int hintId = insights.get(mTopIndex).getId();
			boolean wasAbove = mTopIndex < index;
			mHintCardHelper.setHintCardShowStatus(false, hintId);
			mHintCardHelper.removeHintCard(insights, hintId);
			mMediaController.removeHintTracks(hintId);
			if (wasAbove) {
				index--;
			}
			// Cards below a removed hint only move up one place; otherwise the stack is rebuilt
			mStackView.setCurrentItem(index, true, wasAbove);
		}
		mTopIndex = index;
		if (mMediaController.getTrackdetails().getTrackIndex() != index) {
			mMediaController.goToSelectedTrack(index);
		}
	}

	@Override
	public void onStackModeChanged(int newMode) {
	}

	@Override
	public void onRecieveMediaBroadcasts(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("launch_sign_up")) {
			new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(R.string.sign_up_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSignUp();
						}
					}).show();
		} else if (action.equals("player_next") || action.equals("player_previous")) {
			followPlayer();
		}
		mCardUpdater.run();
	}

	/**
	 * Shows the player's state on the playing card: play or pause, the time left and the total,
	 * and the progress wheel; it repeats every 500 ms while the track plays.
	 */
	private Runnable mCardUpdater = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			if (mAdapter == null) {
				return;
			}
			Track track = mMediaController.getTrackdetails();
			boolean playing = track.getTrackStatus() == Track.TrackStatus.PLAYING;
			// Insight cards are tagged with their adapter index, hint cards with a string
			View card = mStackView.findViewWithTag(track.getTrackIndex());
			if (card != null) {
				((ImageView) card.findViewById(R.id.btn_central_control)).setImageResource(playing
						|| mMediaController.getVOStatus() == Track.TrackStatus.PLAYING
						? R.drawable.pause_icon : R.drawable.play_icon);
				long duration = track.getTrackDuration(), progress = track.getTrackProgress();
				if (duration > 0) {
					((TextView) card.findViewById(R.id.txt_timer_played)).setText(formatTime(duration - progress));
					((TextView) card.findViewById(R.id.txt_timer_total)).setText(formatTime(duration));
					((ZalbevelProgressWheel) card.findViewById(R.id.progress_wheel)).setPercentProgress(progress * 100f / duration);
				}
			}
			if (playing) {
				mHandler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Milliseconds as minutes and two-digit seconds, e.g. 125,000 gives "2:05".
	 */
	private static String formatTime(long ms) {
		long secs = ms / 1000;
		return secs / 60 + ":" + (secs % 60 < 10 ? "0" : "") + secs % 60;
	}

	/**
	 * Wires an insight card's like, more, expert image and share buttons and its two pages.
	 * HomeStackAdapter calls it for every insight card it hands out.
	 */
	public void initPagerView(final View card) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCardClick(card, v);
			}
		};
		int[] ids = {R.id.img_homepage_like, R.id.img_homepage_more, R.id.homepage_expert_image, R.id.img_homepage_share,
				R.id.btn_info_back, R.id.btn_share_back, R.id.btn_share_facebook, R.id.btn_share_twitter};
		for (int id : ids) {
			card.findViewById(id).setOnClickListener(listener);
		}
		// A cached card may still show a page turned on an earlier home screen
		if (card != mTurnedCard) {
			card.findViewById(R.id.layout_card_info).setVisibility(View.GONE);
			card.findViewById(R.id.layout_card_share).setVisibility(View.GONE);
		}
	}

	private void onCardClick(View card, View v) {
		InsightManager manager = mAdapter.getmInsightManager();
		Insight insight = manager.getInsights().get((Integer) card.getTag());
		// The share text is the one HomeStackAdapter puts on the share page
		String shareText = ((TextView) card.findViewById(R.id.text_share_desc)).getText().toString();
		switch (v.getId()) {
		case R.id.img_homepage_like:
			toggleLike(insight, (ImageView) v);
			break;
		case R.id.img_homepage_more:
		case R.id.homepage_expert_image:
			((TextView) card.findViewById(R.id.text_info_bio)).setText(manager.findExpertById(insight.getExpert_id()).getExpertBio());
			// No topics when MY PLAYLIST came before any playlist
			((TextView) card.findViewById(R.id.text_info_topics)).setText(manager.getTopics().isEmpty() ? ""
					: manager.getTopicsById(insight.getTopic_ids()));
			turnPage(card, PAGE_INFO);
			break;
		case R.id.img_homepage_share:
			((TextView) card.findViewById(R.id.text_share_result)).setText("");
			turnPage(card, PAGE_SHARE);
			break;
		case R.id.btn_share_facebook:
			Intent intent = new Intent(this, FacebookController.class);
			intent.putExtra("extra_message", shareText);
			startOwnActivity(intent, REQ_FACEBOOK);
			break;
		case R.id.btn_share_twitter:
			mTwitterConnect.postTweet(shareText);
			break;
		default:
			turnPage(card, 0);
			break;
		}
	}

	/**
	 * Shows page 0 (the card's front), PAGE_INFO or PAGE_SHARE on the card.
	 */
	private void turnPage(View card, int page) {
		card.findViewById(R.id.layout_card_info).setVisibility(page == PAGE_INFO ? View.VISIBLE : View.GONE);
		card.findViewById(R.id.layout_card_share).setVisibility(page == PAGE_SHARE ? View.VISIBLE : View.GONE);
		mPageState = page;
		mIsShareUp = page == PAGE_SHARE;
		mTurnedCard = card;
	}

	private void closePage() {
		if (mPageState != 0) {
			turnPage(mTurnedCard, 0);
		}
	}

	/**
	 * Not 0 while the top card shows a page; Stack holds swipes then.
	 */
	public int getPageState() {
		return mPageState;
	}

	/**
	 * Likes or unlikes the insight on the server, then in the manager and on the card. A like
	 * shows the add-to-playlist bar.
	 */
	private void toggleLike(final Insight insight, final ImageView likeImage) {
		final boolean like = !insight.isLiked();
		String url = new UrlConstants(this).getLikeApi();
		JsonCreator creator = new JsonCreator();
		creator.getConsumerIdJson(this);
		RequestHandler.getInstance().sendRequestWithBody(like ? Request.Method.POST : Request.Method.DELETE,
				like ? url : url + "/" + CommonUtility.getConsumerId(this) + "/" + insight.getId(), TAG,
				like ? creator.getInsightIdJson(this, insight.getId()) : null, new Reply(like ? 323 : 324) {
					@Override
					void onReply(JSONObject response) {
						if (like) {
							mAdapter.getmInsightManager().addInsightToLikeList(insight.getId());
							likeImage.setImageResource(R.drawable.like_teal);
							mBarInsight = insight;
							mAddToPlaylistBar.setVisibility(View.VISIBLE);
							mAddPlaylstIndicator = true;
						} else {
							mAdapter.getmInsightManager().removeInsightFromLikeList(insight.getId());
							likeImage.setImageResource(R.drawable.like_off);
						}
					}
				});
	}

	/**
	 * Adds the insight to the consumer's favourites, or removes it when it is one already.
	 */
	private void toggleFavorite(final Insight insight) {
		final InsightManager manager = mAdapter.getmInsightManager();
		final boolean add = !insight.isfavorite();
		final int favoriteId = insight.getFavouriteId();
		String url = new UrlConstants(this).getFavoritesApi();
		JsonCreator creator = new JsonCreator();
		creator.getConsumerIdJson(this);
		RequestHandler.getInstance().sendRequestWithBody(add ? Request.Method.POST : Request.Method.DELETE,
				add ? url : url + "/" + favoriteId, TAG, add ? creator.getInsightIdJson(this, insight.getId()) : null,
				new Reply(0) {
					@Override
					void onReply(JSONObject response) {
						if (add) {
							manager.addFavorite((Favorites) JsonParser.parseResponseToObject(response, Favorites.class));
						} else {
							manager.removeFavorite(favoriteId);
						}
					}
				});
	}

	/**
	 * Hides the add-to-playlist bar; ZalbevelHomeLayout calls it for a touch above the bottom band.
	 */
	public void onBypassedClick() {
		mAddToPlaylistBar.setVisibility(View.GONE);
		mAddPlaylstIndicator = false;
	}

	/**
	 * Opens sign-up: the last hint card's button and the guest limit.
	 */
	public void doSignUp() {
		startOwnActivity(new Intent(this, LoginManagerActivity.class), REQ_LOGIN);
	}

	/**
	 * The app's own screens keep the audio playing.
	 */
	private void startOwnActivity(Intent intent, int requestCode) {
		mIsAppGoingBackground = false;
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_playlist_mode:
			CustomBottomUpSlider slider = new CustomBottomUpSlider(this);
			slider.setOnCustomDialogListener(this);
			slider.show();
			break;
		case R.id.btn_menu:
			Intent intent = new Intent(this, TopicsExpertsActivity.class);
			intent.putExtra("previous_choice", PreferenceHelper.getIntPref(this, "menu_items_choice"));
			intent.putIntegerArrayListExtra("previous_selection", PreferenceHelper.getPrefIntArray(this, "menu_items"));
			startOwnActivity(intent, REQ_MENU);
			break;
		case R.id.btn_add_to_playlist:
			toggleFavorite(mBarInsight);
			onBypassedClick();
			break;
		}
	}

	/**
	 * The menu's selection reloads the playlist (a login is seen as a user change in onResume);
	 * Facebook's outcome is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_MENU && resultCode == RESULT_OK) {
			PreferenceHelper.storePrefIntArray(this, "menu_items", data.getIntegerArrayListExtra("List"));
			PreferenceHelper.storePrefInt(this, "menu_items_choice", data.getIntExtra("Identifier", 0));
			loadPlaylist();
		} else if (requestCode == REQ_FACEBOOK && data != null) {
			showShareResult(data.getStringExtra("extra_message"));
		}
	}

	@Override
	public void onRecommendedClicked() {
		setPlaylistMode(1);
	}

	@Override
	public void onNewestClicked() {
		setPlaylistMode(2);
	}

	@Override
	public void onPopularClicked() {
		setPlaylistMode(3);
	}

	private void setPlaylistMode(int mode) {
		PreferenceHelper.storePrefInt(this, "zalbevel_playlist_mode", mode);
		loadPlaylist();
	}

	/**
	 * Plays the consumer's favourites; the server answers an error (321) instead of an empty list.
	 */
	@Override
	public void onFavoritesClicked() {
		String url = new UrlConstants(this).getFavoritesApi() + "/" + CommonUtility.getConsumerId(this);
		RequestHandler.getInstance().sendRequest(Request.Method.GET, url, TAG, new RequestHandler.RequestCompletedCallback() {
			@Override
			public void onSuccess(String response) {
				List<Favorites> favorites = response.startsWith("[") ? JsonParser.parseStringToObjectList(response) : null;
				if (favorites == null || favorites.isEmpty()) {
					showError(321);
				} else {
					InsightManager manager = new InsightManager();
					manager.createFavoriteInsightList(favorites);
					// Favourites come without topics; the playlist they replace has them all
					if (mAdapter != null) {
						manager.setTopics(mAdapter.getmInsightManager().getTopics());
					}
					showMode("MY PLAYLIST");
					showPlaylist(manager);
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				showError(0);
			}
		});
	}

	@Override
	public void onPostSuccess() {
		showShareResult(getString(R.string.share_success_twitter));
	}

	@Override
	public void onPostFail(int resourceId) {
		showShareResult(getString(resourceId));
	}

	/**
	 * Shows a share's outcome on the share page it came from.
	 */
	private void showShareResult(String result) {
		((TextView) mTurnedCard.findViewById(R.id.text_share_result)).setText(result);
	}

	@Override
	public void onTwitterLoginSuccess(String token, String secret) {
	}

	@Override
	public void onLogoutSuccess() {
	}

	/**
	 * Shows the ErrorHandler message of a server error code, or the general one for other codes.
	 */
	private void showError(int code) {
		String message = new ErrorHandler().getErrorCodes().get(code);
		CommonUtility.showErrorDialog(this, getString(R.string.error_title),
				message != null ? message : getString(R.string.error_response_error));
	}

	/**
	 * Passes a server's reply on, but shows an error reply by its code, and a failed request by
	 * failCode.
	 */
	private abstract class Reply implements RequestHandler.JsonRequestCompletedCallback {
		private int mFailCode;

		Reply(int failCode) {
			mFailCode = failCode;
		}

		abstract void onReply(JSONObject response);

		@Override
		public void onSuccess(JSONObject response) {
			if (CommonUtility.isErrorJson(JsonParser.getJsonStringValue("type", response))) {
				showError(JsonParser.getJsonIntValue("code", response));
			} else {
				onReply(response);
			}
		}

		@Override
		public void onFailure(VolleyError error) {
			showError(mFailCode);
		}
	}
}
