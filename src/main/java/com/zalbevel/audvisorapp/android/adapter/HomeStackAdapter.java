/*
 * Turns each insight from the InsightManager into a card view for the home stack. Hint-card ids
 * get hint layouts tagged with their hint constant. Every other id comes from the shared
 * InsightCardCache, which is handed this adapter as its data source. Real insight cards are filled
 * through the InsightCardDataSource callbacks: they reset the card's visibility, rotation and
 * position, and on recycle they wire the playback buttons and load the expert name, avatar,
 * duration, like state and border. Button clicks on the cards come back to onClick, which drives
 * the shared MediaController to start, pause, resume or seek. setMediaController must run before
 * setmInsightManager, because the latter queues the manager's tracks on the controller.
 */
package com.zalbevel.audvisorapp.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.HintCardHelper;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.controller.ZalbevelHomeScreenActivity;
import com.zalbevel.audvisorapp.android.intf.InsightCardDataSource;
import com.zalbevel.audvisorapp.android.intf.MediaController;
import com.zalbevel.audvisorapp.android.media.Track;
import com.zalbevel.audvisorapp.android.model.Insight;
import com.zalbevel.audvisorapp.android.model.InsightManager;
import com.zalbevel.audvisorapp.android.views.HintCardCache;
import com.zalbevel.audvisorapp.android.views.InsightCardCache;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Supplies insight and hint cards to the home card stack and handles their playback and sign-up
 * buttons. The Context must be an ZalbevelHomeScreenActivity, because clicks and insight cards
 * cast it to that type.
 */
@SuppressLint("InflateParams")
public  class HomeStackAdapter extends BaseAdapter implements InsightCardDataSource,View.OnClickListener {
	
	/**
	 * Source of insights, experts and tracks. It is null until setmInsightManager runs; getCount
	 * allows for that, but getItem, getView and the insight lookups need it set.
	 */
	private InsightManager mInsightManager;
	public static String TAG = HomeStackAdapter.class.getSimpleName();
	/**
	 * Shared player that all card buttons drive. It must be set before setmInsightManager and
	 * before any playback click.
	 */
	private MediaController mediaController;
	
	private Context mContext;
	/**
	 * Image loader bound to the context, used for expert avatars.
	 */
	private AQuery mAquery;
	
	public HomeStackAdapter(Context context){
		mContext = context;
		mAquery = new AQuery(mContext);
	}

	public InsightManager getmInsightManager() {
		return mInsightManager;
	}

	public void setmInsightManager(InsightManager mInsightManager) {
		this.mInsightManager = mInsightManager;
		// Tracks are queued on the controller only when the list is non-empty. mediaController
		// must already be set, or this call throws a NullPointerException.
		ArrayList<Track.TrackSpec> tracks = mInsightManager.getMediaTrackDetails();
		if(!tracks.isEmpty()){
			mediaController.addToPlayList(tracks);
		}
	}



	
	@Override
	public void onClick(View v){
		// Only the sign-up, play/pause, rewind and forward ids act; other ids fall through with no
		// action. Rewind and forward presses are logged to Flurry before the seek.
		switch(v.getId()){
		
		case R.id.btn_sign_up:
			((ZalbevelHomeScreenActivity) mContext).doSignUp();
			break;
		
		case R.id.btn_central_control:
			toggleInsightPlayPause();
			break;
		case R.id.img_homepage_rewind:
			FlurryAgent.logEvent(Constants.EVENT_INSIGHT_SCREEN_REWIND_BTN_PRESSED);
			rewindFor15secs();
			break;
		case R.id.img_homepage_forward:
			FlurryAgent.logEvent(Constants.EVENT_INSIGHT_SCREEN_FWD_BTN_PRESSED);
			forwardFor15secs();
			break;
		}
	}

	private void toggleInsightPlayPause(){
		
		// Checks run in order and the first match wins. An IDLE or ERROR track starts; PLAYING on
		// the track or on getVOStatus pauses; PAUSED on either resumes; PREPARING is left alone.
		// So an IDLE track starts even when getVOStatus reports PLAYING.
		if(mediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.IDLE
				|| mediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.ERROR){
			
			mediaController.startMusic();
			
		}else if(mediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PLAYING
				|| mediaController.getVOStatus() == Track.TrackStatus.PLAYING){
			mediaController.pauseMusic();
			
		}else if(mediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PAUSED
				|| mediaController.getVOStatus()== Track.TrackStatus.PAUSED ){
			mediaController.resumeMusic();
			
		}else if(mediaController.getTrackdetails().getTrackStatus() == Track.TrackStatus.PREPARING){
			// still loading, nothing to do
		}
	}
	
	
	private void rewindFor15secs(){
		// Progress is in milliseconds. The seek goes 15,000 ms back and clamps at 0, so 20,000
		// goes to 5,000, while 10,000 or exactly 15,000 go to 0.
		long position = mediaController.getTrackdetails().getTrackProgress();
		
		int seekPosition =0;

		if( position-15*1000 > 0){
			seekPosition =(int) (position-15*1000);
		}

		mediaController.seekToPosition(seekPosition);

	}
	
	/**
	 * Seeks 15 seconds ahead but stops 5 seconds before the end. For example, on a 60,000 ms
	 * track, 20,000 goes to 35,000 and 50,000 goes to 55,000. Within the last 5 seconds, or with
	 * no known duration, the position stays.
	 */
	private void forwardFor15secs(){

		long position = mediaController.getTrackdetails().getTrackProgress();
		long duration = mediaController.getTrackdetails().getTrackDuration();
		if( position+15*1000 < duration-5*1000){
			position+=15*1000;
		}
		else if(position < duration-5*1000){
			position=duration-5*1000;
		}
		// The long is narrowed to int for the controller's seek. When neither branch matched, the
		// current position is sought again unchanged.
		mediaController.seekToPosition((int)position);

	}
		
	public void setMediaController(MediaController mediaController) {
		this.mediaController = mediaController;
	}
	
	@Override
	public int getCount() {
		// Zero items when no manager is set or its insight list is null, so the stack stays empty
		// until data is supplied.
		return (mInsightManager == null || mInsightManager.getInsights() == null )?0:mInsightManager.getInsights().size();
	}

	@Override
	public Object getItem(int position) {
		return mInsightManager.getInsights().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every card reports id 0, whatever its position.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertViewUnused, ViewGroup parent) {
		Log.v(TAG, "From getView with position : "+position+" Adapter count : "+mInsightManager.getInsights().size());
		
		// The recycled view passed in is never used. Each card is either inflated anew or taken
		// from a shared cache.
		View convertView;
		
		
		Insight insight = mInsightManager.getInsights().get(position);
		// Hint ids are compared in turn. Hint 1 is inflated fresh on each call, hints 2 to 8 come
		// from the shared HintCardCache for this context, and any other id is treated as a real
		// insight.
		if (insight.getId() == HintCardHelper.ID_HINT_CARD_1)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.insight_hint_1, null);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_2)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_2);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_3)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_3);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_4)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_4);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_5)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_5);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_6)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_6);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_7)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_7);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else if (insight.getId() == HintCardHelper.ID_HINT_CARD_8)
		{
			convertView = HintCardCache.getSharedHintCardCache().GetHintCardInContext(this.mContext, HintCardHelper.ID_HINT_CARD_8);
			convertView = initHintCard(convertView, insight.getId(),position);
		}
		else
		{
			// The insight card comes from the shared cache with this adapter as its data source;
			// the activity then sets it up as a pager view.
			convertView = InsightCardCache.getSharedInsightCardCache().GetInsightCardFromSource(this,  insight.getId(),position);
			((ZalbevelHomeScreenActivity)mContext).initPagerView(convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Tags a hint card with its hint constant and, under key_position, with its stack position.
	 * For hint 8 only, it also wires the sign-up button to onClick, carrying the same tag. An id
	 * outside hints 1 to 8 leaves the plain tag null.
	 */
	private View initHintCard(View cardLayout, int hintId,int position)
	{
		String tag = null;
		switch(hintId) {
		  case HintCardHelper.ID_HINT_CARD_1: tag = HintCardHelper.DUMMY_URL_HINT_1; break;
		  case HintCardHelper.ID_HINT_CARD_2: tag = HintCardHelper.DUMMY_URL_HINT_2; break;
		  case HintCardHelper.ID_HINT_CARD_3: tag = HintCardHelper.DUMMY_URL_HINT_3; break;
		  case HintCardHelper.ID_HINT_CARD_4: tag = HintCardHelper.DUMMY_URL_HINT_4; break;
		  case HintCardHelper.ID_HINT_CARD_5: tag = HintCardHelper.DUMMY_URL_HINT_5; break;
		  case HintCardHelper.ID_HINT_CARD_6: tag = HintCardHelper.DUMMY_URL_HINT_6; break;
		  case HintCardHelper.ID_HINT_CARD_7: tag = HintCardHelper.DUMMY_URL_HINT_7; break;
		  case HintCardHelper.ID_HINT_CARD_8: 
			  {tag = HintCardHelper.DUMMY_URL_HINT_8; 
			  // Only hint 8's layout is searched for btn_sign_up, so that layout must contain it.
			  Button signUpBtn = (Button) cardLayout.findViewById(R.id.btn_sign_up);
			  signUpBtn.setOnClickListener(this);
			  signUpBtn.setTag(tag);
			  break;
			  }
		  default: break;          
		}
		Log.v(TAG,"Setting tag : "+tag+" "+hintId);
		cardLayout.setTag(tag);
		cardLayout.setTag(R.integer.key_position, position);
		return cardLayout;
	}
	
	/**
	 * Makes this adapter the click listener of the five control images inside layout_container, so
	 * play/pause, rewind and forward reach onClick. prepareViewForRecycle runs it for each
	 * recycled card.
	 */
	private View initLayout(View layout,int pos)
	{
		FrameLayout mLayout=(FrameLayout) layout.findViewById(R.id.layout_container);
		final ImageView mBtnInformation=(ImageView) mLayout.findViewById(R.id.img_homepage_more);
		final ImageView btnRewind=(ImageView) mLayout.findViewById(R.id.img_homepage_rewind);
		final ImageView mBtnShare=(ImageView) mLayout.findViewById(R.id.img_homepage_share);
		final ImageView mBtnPlaypause=(ImageView) mLayout.findViewById(R.id.btn_central_control);
		final ImageView btnForward=(ImageView) mLayout.findViewById(R.id.img_homepage_forward);
		
		btnForward.setOnClickListener(this);
		mBtnInformation.setOnClickListener(this);
		btnRewind.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnPlaypause.setOnClickListener(this);
		
		return layout;
	}
	
	/**
	 * Fills an insight card from the insight at pos: border and new label, like icon, share text,
	 * title, expert name and subtitle, duration and avatar. When no manager is set, the card is
	 * left untouched.
	 */
	private void loadExpertDetail(View expertCardLayout, int pos) 
	{
		if (mInsightManager != null)
		{
			Insight insight = mInsightManager.getInsights().get(pos);
			setCardBorder(expertCardLayout,insight);
			ImageView imgLike=(ImageView) expertCardLayout.findViewById(R.id.img_homepage_like);
			if (insight.isLiked()) {
				imgLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_teal));
			}else{
				imgLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.like_off));
			}
			int expertId = insight.getExpert_id();
			// The expert is looked up twice. It is found by id here for the avatar and subtitle,
			// and by the id as a string key in getExperts for the title. Both lookups must find an
			// entry.
			String expertAvatarLink = mInsightManager.findExpertById(insight.getExpert_id()).getAvatar_link();
			String insightTitle = insight.getTitle();
			String expertTitle = mInsightManager.getExperts().get(String.valueOf(expertId)).getTitle();		
			// The share text joins text_share_desc_1, the insight title, text_share_desc_2, a
			// space, the expert title, "! " and text_share_desc_3, in that order.
			String share_description = mContext.getString(R.string.text_share_desc_1)+insightTitle+mContext.getString(R.string.text_share_desc_2)+" "+expertTitle+"! "+mContext.getString(R.string.text_share_desc_3);
			((TextView) expertCardLayout.findViewById(R.id.text_share_desc)).setText(share_description);
			TextView textInsightTitle = (TextView) expertCardLayout.findViewById(R.id.text_insight_title);
			TextView textExpertTitle =(TextView) expertCardLayout.findViewById(R.id.text_insight_expert_name);
			TextView textExpertDesc=(TextView) expertCardLayout.findViewById(R.id.text_insight_expert_desc);

			ImageView imgExpert=(ImageView) expertCardLayout.findViewById(R.id.homepage_expert_image);

			TextView totalDuration=(TextView) expertCardLayout.findViewById(R.id.txt_timer_total);
			TextView currentProgress=(TextView) expertCardLayout.findViewById(R.id.txt_timer_played);
			
			// Duration is in milliseconds and becomes whole seconds. A 125,000 ms insight shows
			// 2:05 as both the total and the played time; a zero duration leaves both labels as
			// they were.
			long duration =  insight.getDuration();
			if(duration !=0){
				String trackDuration=getFormatedTime((int)duration/1000);
				if(trackDuration!=null){
					totalDuration.setText(trackDuration);
					currentProgress.setText(trackDuration);  				
				}
			}
			
			// Selecting a TextView is what lets a marquee-ellipsized view scroll.
			textExpertDesc.setSelected(true);
			textInsightTitle.setText(insightTitle);
			textInsightTitle.setSelected(true);
			textInsightTitle.requestLayout();
			// Expert names longer than 24 characters shrink: 25-27 use textsize_4, 28-29
			// textsize_1, 30-32 textsize_2, and 33 or more textsize_3. The layout's 20sp comes back
			// first, because a reused card may keep a smaller size from a longer name.
			textExpertTitle.setTextSize(20);
			int diff=expertTitle.length()-24;

			// shrink long expert names
			if(diff>0){

				if(diff<=3){
					textExpertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_4));   	
				}else if(diff<=5){
					textExpertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_1));
				}else if(diff<=8){
					textExpertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_2));
				}else{
					textExpertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_3));
				}
			}

			textExpertTitle.setText(expertTitle);
			textExpertTitle.requestLayout();

			textExpertDesc.setText(mInsightManager.findExpertById(insight.getExpert_id()).getSubtitle());
			textExpertDesc.requestLayout();

			// The avatar loads only for a non-empty link. It is cached in memory and on file,
			// fades in, and falls back to empty_profile, which an empty link shows too.
			if(!TextUtils.isEmpty(expertAvatarLink)){
				mAquery.id(imgExpert).image(expertAvatarLink, true, true, imgExpert.getWidth(), R.drawable.empty_profile, null, AQuery.FADE_IN);
			}else{
				imgExpert.setImageResource(R.drawable.empty_profile);
			}
			Log.v(TAG, "Expert link  : "+expertAvatarLink);
		}
	}
	
	/**
	 * Both branches set the label and the border, so a reused card never keeps the previous
	 * insight's new-state look.
	 */
	private void setCardBorder(View expertCardLayout,Insight insight){
		
		if(insight.isNewest()){
			expertCardLayout.findViewById(R.id.label_homepage_new).setVisibility(View.VISIBLE);
			expertCardLayout.findViewById(R.id.insight_card_border).setBackground(mContext.getResources().getDrawable(R.drawable.green_outline));
		}else {
			expertCardLayout.findViewById(R.id.insight_card_border).setBackground(mContext.getResources().getDrawable(R.drawable.white_outline));
			expertCardLayout.findViewById(R.id.label_homepage_new).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Formats whole seconds as minutes and two-digit seconds: 65 gives 1:05 and 600 gives 10:00.
	 * Minutes are not split into hours, so 3,725 gives 62:05.
	 */
	private String getFormatedTime(int secs){
		int min,sec;

		min=secs/60;
		sec=secs%60;
		
		return min+":"+((sec<10)?("0"+sec):sec+"");
	}
	@Override
	public Context getContext() {
		return mContext;
	}

	/**
	 * Resets a cached card that is shown again: it becomes visible, unrotated and untranslated,
	 * with its position as the tag. Content and listeners stay as they are, unlike in
	 * prepareViewForRecycle.
	 */
	@Override
	public void prepareViewForReuse(View expertCardLayout, int pos) 
	{
		
		int status = expertCardLayout.getVisibility();
		if (status != View.VISIBLE)
		{
			Log.v("InsightCardCache", "=========================== CARD WAS INVISIBLE ");
			expertCardLayout.setVisibility(View.VISIBLE);
		}
		
		expertCardLayout.setTag(pos);
		// Rotation and translation return to zero so a card that was moved or turned earlier does
		// not appear displaced.
		expertCardLayout.setRotation(0);
		expertCardLayout.setTranslationX(0);
		expertCardLayout.setTranslationY(0);
		
		
	}

	/**
	 * Does the same reset as prepareViewForReuse, then rewires the control buttons and reloads
	 * every insight detail for pos. A card reused for a different insight therefore shows the new
	 * data.
	 */
	@Override
	public void prepareViewForRecycle(View expertCardLayout, int pos) {

		
		int status = expertCardLayout.getVisibility();
		if (status != View.VISIBLE)
		{
			Log.v("InsightCardCache", "=========================== CARD WAS INVISIBLE ");
			expertCardLayout.setVisibility(View.VISIBLE);
		}
		
		expertCardLayout.setRotation(0);
		expertCardLayout.setTranslationX(0);
		expertCardLayout.setTranslationY(0);
		
		expertCardLayout.setTag(pos);
		initLayout(expertCardLayout,pos);
		loadExpertDetail(expertCardLayout, pos);
	}

}
