/*
 * Central store for the loaded insights, for experts and topics keyed by id string, and for
 * favorites and the like list. Favorite and like state is held twice: in favoritesList and
 * likeList, and stamped onto the matching Insight objects, so the add and remove methods update
 * both. setFavoritesList and setLikeList only stamp insights already present, so insights must be
 * loaded before them. The class also turns insights into player track specs and topic ids into
 * display titles.
 */
package com.zalbevel.audvisorapp.android.model;

import android.util.Log;

import com.zalbevel.audvisorapp.android.intf.ListItem;
import com.zalbevel.audvisorapp.android.media.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for directory to manage Insights. All Insights are parsed and loaded into this class.
 */
public class InsightManager {
	private static final String TAG = InsightManager.class.getSimpleName();
	private String type;	
	/**
	 * Like is an inner class, so this like list belongs to this manager instance.
	 */
	private Like likeList = new Like();
	
	/**
	 * Keys are String.valueOf of the numeric id, so expert 12 is stored under "12", and every
	 * lookup converts the same way.
	 */
	private Map<String, Expert> experts = new HashMap<String, Expert>();
	private Map<String, Topic> topics = new HashMap<String, Topic>();
	private ArrayList<Insight> insights = new ArrayList<Insight>();
	private List<Favorites> favoritesList  = new ArrayList<Favorites>();

	public InsightManager() {
		setFavoritesList(new ArrayList<Favorites>());
	}
	
	/**
	 * Builds one TrackSpec per insight in list order. The expert image is set when the expert id
	 * is found in the map and left unset otherwise.
	 */
	public ArrayList<Track.TrackSpec> getMediaTrackDetails(){
		ArrayList<Track.TrackSpec> trackSpecs = new ArrayList<Track.TrackSpec>();
		for(Insight insight : getInsights()){
			Track.TrackSpec trackSpec = new Track.TrackSpec();
			trackSpec.setUrl(insight.getStreaming_url());
			trackSpec.setTitle(insight.getTitle());
			trackSpec.setInsightId(insight.getId());
			trackSpec.setInsightType(insight.getInsightType());
			// Durations of 1000 or less are passed on as 0. For example, 1500 passes through while
			// 1000 becomes 0.
			trackSpec.setDuration(insight.getDuration() > 1000 ? insight.getDuration() : 0);
			Log.d(TAG, "Duration from server : " + insight.getDuration());
			Expert expert = findExpertById(insight.getExpert_id());
			if(expert!=null){
				trackSpec.setExpertImage(expert.getAvatar_link());
			}
			trackSpecs.add(trackSpec);
		}
		return trackSpecs;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public Map<String, Expert> getExperts() {
		return experts;
	}

	public void setExperts(Map<String, Expert> experts) {
		this.experts = experts;
	}

	public Map<String, Topic> getTopics() {
		return topics;
	}

	public void setTopics(Map<String, Topic> topics) {
		this.topics = topics;
	}

	public ArrayList<Insight> getInsights() {
		return insights;
	}

	public void setInsights(ArrayList<Insight> insights) {
		this.insights = insights;
	}

	/**
	 * The order follows HashMap iteration, which need not match insertion order.
	 */
	public ArrayList<ListItem> getTopicList() {
		Iterator<Map.Entry<String, Topic>> iterator;
		ArrayList<ListItem> topicArrayList = new ArrayList<ListItem>();
        iterator = topics.entrySet().iterator();
        while (iterator.hasNext ()) {
            Map.Entry<String, Topic> entry = iterator.next ();
            Topic topic = entry.getValue();
            topicArrayList.add(topic);
        }
        return topicArrayList;
	}

	public ArrayList<ListItem> getExpertsList(){
		ArrayList<ListItem> expertList = new ArrayList<ListItem>();
		Iterator<Map.Entry<String, Expert>> iterator;
		iterator = experts.entrySet().iterator();
        while (iterator.hasNext()) {
        	Map.Entry<String, Expert> entry = iterator.next();
        	Expert expert = entry.getValue();
        	expertList.add(expert);
        }
        return expertList;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public Expert findExpertById(int id) {
		return getExperts().get(String.valueOf(id));
	}
	
	/**
	 * Returns true when an expert was already stored under that id and has now been replaced.
	 */
	public boolean setExpertForId(int id,
			Expert expert) {
		return (getExperts().put(String.valueOf(id), expert) !=null);
	}
	
	/**
	 * Joins topic titles with " / ": ids [3, 5] give "<title of 3> / <title of 5>", and an empty
	 * list gives "". Every id must be in the topic map, because its title is read without a null
	 * check.
	 */
	public String getTopicsById(ArrayList<Integer> ids) {
		StringBuilder topicsInString = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			topicsInString.append(getTopics().get(String.valueOf(ids.get(i))).getTitle());
			if (i != ids.size() - 1) {
				topicsInString.append(" / ");
			}
		}
		return topicsInString.toString();
	}

	public List<Favorites> getFavoritesList() {
		return favoritesList;
	}

	/**
	 * Only insights already loaded receive the favourite id. Favorites whose insight is absent are
	 * still kept in the list.
	 */
	public void setFavoritesList(List<Favorites> favoritesList) {
		this.favoritesList = favoritesList;
		int fId;
		for(Favorites favorites : favoritesList){
			fId = favorites.getId();
			Insight insight = findInsightById(favorites.getInsight().getId());
			if(insight!=null){
				insight.setFavouriteId(fId);
			}
		}
	}
	
	/**
	 * Replaces the insights with those of the given favorites and rebuilds
	 * the expert map from them.
	 */
	public void createFavoriteInsightList(List<Favorites> favoritesList){
		// The insight list is emptied in place and refilled with each favorite's own Insight
		// object, which carries that favorite's id.
		this.favoritesList = favoritesList;
		
		if(insights !=null){
			insights.clear();
		}
		Insight favInsight = null;
		for(Favorites favs : favoritesList){
			favInsight = favs.getInsight();
			favInsight.setFavouriteId(favs.getId());
			insights.add(favInsight);
		}
		
		// Rebuilds the expert map from the new insights. When several insights share an expert id,
		// the first insight's Expert is kept.
		setExperts(new HashMap<String, Expert>()); // re-set/initialize the experts
		getExperts().clear();
		for(Insight insight : getInsights()){
			if(getExperts().isEmpty()){
				getExperts().put(String.valueOf(insight.getExpert_id()), insight.getExpert());
			}else {
				if(!getExperts().containsKey(String.valueOf(insight.getExpert_id()))){
					getExperts().put(String.valueOf(insight.getExpert_id()), insight.getExpert());
				}
			}
		}
	}
	
	
	/**
	 * Skips the favorite when one for the same insight id is already stored. Otherwise that
	 * insight must be loaded, since its favourite id is set without a null check.
	 */
	public void addFavorite(Favorites favorite) {
		boolean present = false;
		for(Favorites fav:favoritesList){
			if(fav.getInsight().getId() == favorite.getInsight().getId()){
				present = true;
			}
		}
		if(!present){
			favoritesList.add(favorite);
			Insight insight = findInsightById(favorite.getInsight().getId());	
			insight.setFavouriteId(favorite.getId());
		}
	}


	public Favorites findfavoriteById(int id) {
		Favorites returnVal = null;
		for(Favorites favorites : favoritesList){
			if(favorites.getId()==id){
				returnVal = favorites;
				break;
			}
		}
		return returnVal;
	}

	/**
	 * The id must belong to a stored favorite. The matching insight, if loaded, is reset to 0
	 * before the record is removed.
	 */
	public void removeFavorite(int favoriteId) {
		Favorites favoriteToRemove = findfavoriteById(favoriteId);
		Insight favInsight = findInsightById(favoriteToRemove.getInsight().getId());
		if(favInsight != null){
			favInsight.setFavouriteId(0);
		}
		favoritesList.remove(favoriteToRemove);	
	}
	
	public Like getLikeList() {
		return likeList;
	}

	/**
	 * Marks each loaded insight whose id is in the like list as liked; ids with no loaded insight
	 * are ignored.
	 */
	public void setLikeList(Like likeList) {
		this.likeList = likeList;
		ArrayList<Integer> insightIds = likeList.getInsight_ids();
		for(int insightId : insightIds){
			Insight insight = findInsightById(insightId);
			if(insight !=null){
				insight.setLikeId(1);
			}
		}
	}

	public boolean isInsightLiked(int insightId) {
		//find insight by id and check if it is liked.
		boolean returnVal = false;
		Insight insight = findInsightById(insightId);
		if(insight!=null){
			returnVal = insight.isLiked();
		}
		return returnVal;
	}
	
	/**
	 * The parameter is an Integer, so remove(Object) deletes the value rather than the element at
	 * that index: removing 42 from [7, 42] leaves [7]. The insight must be loaded. Returns the
	 * number of ids left.
	 */
	public int removeInsightFromLikeList(Integer insightId){
		if (!likeList.getInsight_ids().isEmpty()) {
			if (likeList.getInsight_ids().contains(insightId))
				likeList.getInsight_ids().remove(insightId);
		}
		findInsightById(insightId).setLikeId(0);
		return likeList.getInsight_ids().size();
	}
	
	/**
	 * Adds the id only once, marks the loaded insight liked and returns the list size.
	 */
	public int addInsightToLikeList(int insightId){
		if(!likeList.getInsight_ids().contains(insightId))
			likeList.getInsight_ids().add(insightId);
		findInsightById(insightId).setLikeId(1);
		return likeList.getInsight_ids().size();
		
	}
	/**
	 * Linear scan that returns the first match, or null when no insight has the id.
	 */
	public Insight findInsightById(int id) {
		Insight returnVal = null;
		for(Insight insight : insights){
			if(insight.getId()==id){
				returnVal = insight;
				break;
			}
		}
		
		return returnVal;
	}
			
	public class Like{
		private int consumer_id;
		private ArrayList<Integer> insight_ids =  new ArrayList<Integer>();
		public int getConsumer_id() {
			return consumer_id;
		}
		public void setConsumer_id(int consumer_id) {
			this.consumer_id = consumer_id;
		}
		public ArrayList<Integer> getInsight_ids() {
			// Recreates the list if it was set to null, so callers can always add to it.
			if(insight_ids==null){
				insight_ids = new ArrayList<Integer>();
			}
			return insight_ids;
		}
		public void setInsight_ids(ArrayList<Integer> insight_ids) {
			this.insight_ids = insight_ids;
		}
		
	}
	
}
