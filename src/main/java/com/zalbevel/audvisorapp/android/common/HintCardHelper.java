/*
 * Inserts placeholder hint cards into a list of Insight items and keeps a show flag for each hint
 * in the media settings preferences. appendHintCards first strips earlier hint cards by type. It
 * then places up to two cards at the head of the list and one more after every six insights,
 * rotating through eight negative ids. Each candidate goes through shouldAddHintCard, which
 * combines the stored flag with a per-call counter capped at HINT_CARD_LIMIT, so one call places
 * each hint at most once. Each card carries a placeholder URL, and the static helpers map that URL
 * back to a hint id or to a raw voice-over resource URI.
 */
package com.zalbevel.audvisorapp.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.model.Insight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class HintCardHelper {

    // Constants

    public static final String DUMMY_URL_HINT_1 = "//hINT_1";
    public static final String DUMMY_URL_HINT_2 = "//hINT_2";
    public static final String DUMMY_URL_HINT_3 = "//hINT_3";
    public static final String DUMMY_URL_HINT_4 = "//hINT_4";
    public static final String DUMMY_URL_HINT_5 = "//hINT_5";
    public static final String DUMMY_URL_HINT_6 = "//hINT_6";
    public static final String DUMMY_URL_HINT_7 = "//hINT_7";
    public static final String DUMMY_URL_HINT_8 = "//hINT_8";

    /**
     * Hint ids are negative and count down by one from ID_HINT_CARD_1 to ID_HINT_CARD_8. The
     * rotation in appendHintCards relies on this spacing when it decrements and wraps from below
     * ID_HINT_CARD_8 back to ID_HINT_CARD_1.
     */
    public static final int ID_HINT_CARD_1 = -100;
    public static final int ID_HINT_CARD_2 = -101;
    public static final int ID_HINT_CARD_3 = -102;
    public static final int ID_HINT_CARD_4 = -103;
    public static final int ID_HINT_CARD_5 = -104;
    public static final int ID_HINT_CARD_6 = -105;
    public static final int ID_HINT_CARD_7 = -106;
    public static final int ID_HINT_CARD_8 = -107;

    /**
     * Preference keys for the per-hint show flags, read by shouldAddHintCard and written by
     * setHintCardShowStatus; a key that was never written counts as show.
     */
    public static final String KEY_HINT_1 = "Hint_1";
    public static final String KEY_HINT_2 = "Hint_2";
    public static final String KEY_HINT_3 = "Hint_3";
    public static final String KEY_HINT_4 = "Hint_4";
    public static final String KEY_HINT_5 = "Hint_5";
    public static final String KEY_HINT_6 = "Hint_6";
    public static final String KEY_HINT_7 = "Hint_7";
    public static final String KEY_HINT_8 = "Hint_8";


    public static final String TAG = HintCardHelper.class.getSimpleName();

    /**
     * Number of times one hint id may be placed in a single appendHintCards call; with 1 and eight
     * ids, one call adds at most eight cards.
     */
    public static final int HINT_CARD_LIMIT = 1;

    // Members

    private Map<Integer, Integer> integerMap = new HashMap<>();
    /**
     * Counts how many ids have been rejected in a row during one rotation search in
     * appendHintCards; it is reset to 0 before each search.
     */
    private int limitCounter;
    /**
     * Used only to open the media settings preferences.
     */
    private Context mContext;

    // Constructor

    public HintCardHelper(Context context) {
        mContext = context;
        // Fills the counter map so that every hint id has an entry before shouldAddHintCard reads
        // it.
        clearCounters();
    }

    /**
     * Sets the placement count of each of the eight ids to 0. shouldAddHintCard unboxes these
     * values, so every id must have an entry.
     */
    private void clearCounters() {
        integerMap.put(ID_HINT_CARD_1, 0);
        integerMap.put(ID_HINT_CARD_2, 0);
        integerMap.put(ID_HINT_CARD_3, 0);
        integerMap.put(ID_HINT_CARD_4, 0);
        integerMap.put(ID_HINT_CARD_5, 0);
        integerMap.put(ID_HINT_CARD_6, 0);
        integerMap.put(ID_HINT_CARD_7, 0);
        integerMap.put(ID_HINT_CARD_8, 0);
    }

    /**
     * Changes the given list in place. Example with 14 insights and every hint allowed: H1, H2,
     * I1..I6, H3, I7..I12, H4, I13, I14. No card is added after the last insight, and an empty
     * list gets no cards because every insertion first needs iterator.hasNext().
     */
    public void appendHintCards(ArrayList<Insight> insights) {
        // Counters and old hint cards are cleared first, so repeated calls rebuild the cards
        // instead of stacking them.
        clearCounters();
        removeHintCards(insights);
        // Starts at -1 so the first periodic card lands after six insights: the counter climbs
        // from -1 to 5 while six insights are passed.
        int insightCounter = -1;
        int hintCardCounter = ID_HINT_CARD_1;
        ListIterator<Insight> iterator = insights.listIterator();

        // Adding 2 hint cards by default at 0th and 1st position

        boolean shouldShowCard = shouldAddHintCard(hintCardCounter);

        if (shouldShowCard) {

            // Inserts at the cursor, before the first insight, only when the list is non-empty;
            // add() leaves the cursor after the new card.
            if (iterator.hasNext()) {

                Insight card = new Insight();
                card.setId(hintCardCounter);
                card.setTitle("Hint Card");
                card.setStreaming_url(getStreamingUrl(hintCardCounter));
                card.setInsightType(Insight.INSIGHT_HINT_CARD);
                iterator.add(card);

                // Marks this id as used in this call, so shouldAddHintCard rejects it for the rest
                // of the call.
                int itemCount = integerMap.get(hintCardCounter);
                integerMap.put(hintCardCounter,itemCount+1);

                hintCardCounter--;
            }

        }

        // If the first check failed, hintCardCounter was not advanced, so this tests the same id
        // again and the second head slot also stays empty; the rotation below moves past that id
        // later.
        shouldShowCard = shouldAddHintCard(hintCardCounter);

        if (shouldShowCard) {

            if (iterator.hasNext()) {

                Insight card = new Insight();
                card.setId(hintCardCounter);
                card.setTitle("Hint Card");
                card.setStreaming_url(getStreamingUrl(hintCardCounter));
                card.setInsightType(Insight.INSIGHT_HINT_CARD);
                iterator.add(card);

                int itemCount = integerMap.get(hintCardCounter);
                integerMap.put(hintCardCounter,itemCount+1);

                hintCardCounter--;
            }

        }


        // Each pass either inserts a card at the cursor or counts one insight, then steps past the
        // next insight.
        while (iterator.hasNext()) {


            // Insert a hint card periodically; stop once no hint card can be shown
            if (insightCounter == 5) {

                // Reset to 0, not -1, because the next() below already passes one insight; five
                // more increments bring the counter back to 5, so cards stay six insights apart.
                insightCounter = 0;
                limitCounter = 0;
                boolean cardAdded = false;
                // Tries ids in rotating order, starting from the current one. limitCounter reaches
                // 8 after eight rejections, so each of the eight ids is tried once before the loop
                // gives up.
                do {

                    shouldShowCard = shouldAddHintCard(hintCardCounter);

                    if (shouldShowCard) {

                        String streamingUrl = getStreamingUrl(hintCardCounter);
                        Insight card = new Insight();
                        card.setId(hintCardCounter);
                        card.setTitle("Hint Card");
                        card.setInsightType(Insight.INSIGHT_HINT_CARD);
                        card.setStreaming_url(streamingUrl);
                        iterator.add(card);

                        Log.v(TAG, "Adding hint with id : " + hintCardCounter);

                        int itemCount = integerMap.get(hintCardCounter);
                        integerMap.put(hintCardCounter, itemCount + 1);

                        // Moves to the next id, wrapping from ID_HINT_CARD_8 back to
                        // ID_HINT_CARD_1, so the next search starts after the id just used.
                        if (--hintCardCounter < ID_HINT_CARD_8) {

                            hintCardCounter = ID_HINT_CARD_1;
                        }
                        cardAdded = true;
                        break;
                    } else {

                        Log.v(TAG, "Inside while for : " + hintCardCounter);


                        if (--hintCardCounter < ID_HINT_CARD_8) {

                            hintCardCounter = ID_HINT_CARD_1;
                        }
                        limitCounter++;
                    }

                } while (limitCounter <= 7);

                // No id can be shown any more, so the rest of the list gets no cards and the
                // method returns early.
                if (!cardAdded) {
                    limitCounter = 0;
                    return;
                }

            } else {

                insightCounter++;
            }

            // Skips one insight. After an insertion, add() left the cursor after the new card, so
            // this steps over the insight that followed it.
            iterator.next();
        }

    }

    /**
     * Removes every item whose id equals hint_card_id, not only the first. It changes neither the
     * stored flag nor the counters.
     */
    public void removeHintCard(ArrayList<Insight> insights, int hint_card_id) {
        ListIterator<Insight> iterator = insights.listIterator();
        while (iterator.hasNext()) {
            Insight insight = iterator.next();
            if (insight.getId() == hint_card_id) {
                iterator.remove();
                Log.v(TAG,"Removing hint card with id : " + hint_card_id);
            }
        }
    }

    /**
     * Returns true only when the stored flag for this id is true (true when unset) and the id has
     * been placed fewer than HINT_CARD_LIMIT times since the last clearCounters. Expects one of
     * the eight hint ids, because the counter lookup below is unboxed.
     */
    public boolean shouldAddHintCard(int hint_card_id) {

        String hint_key = null;
        boolean isShowHint = true;

        switch (hint_card_id) {

            case ID_HINT_CARD_1:
                hint_key = KEY_HINT_1;
                break;

            case ID_HINT_CARD_2:
                hint_key = KEY_HINT_2;
                break;

            case ID_HINT_CARD_3:
                hint_key = KEY_HINT_3;
                break;

            case ID_HINT_CARD_4:
                hint_key = KEY_HINT_4;
                break;

            case ID_HINT_CARD_5:
                hint_key = KEY_HINT_5;
                break;

            case ID_HINT_CARD_6:
                hint_key = KEY_HINT_6;
                break;

            case ID_HINT_CARD_7:
                hint_key = KEY_HINT_7;
                break;

            case ID_HINT_CARD_8:
                hint_key = KEY_HINT_8;
                break;

        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE);
        isShowHint = sharedPreferences.getBoolean(hint_key, true);

        // The per-call limit overrides the stored flag: a hint already placed once in this call is
        // rejected even when its flag is true.
        if (integerMap.get(hint_card_id) >= HINT_CARD_LIMIT ) {

            Log.v(TAG,"returning false for hint card : " + hint_card_id);
            isShowHint = false;
        } else {

            Log.v(TAG,"returning "+isShowHint+" for hint card : " + hint_card_id);
        }

        return isShowHint;
    }

    /**
     * Removes by insight type rather than by id, so every hint card is removed whatever id it
     * carries.
     */
    private void removeHintCards(ArrayList<Insight> insights) {
        ListIterator<Insight> iterator = insights.listIterator();
        while (iterator.hasNext()) {
            Insight insight = iterator.next();
            if (Insight.INSIGHT_HINT_CARD.equals(insight.getInsightType())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the placeholder URL for a hint id, or null for any other id.
     */
    private String getStreamingUrl(int hint_card_id) {

        String streamingUrl = null;
        switch (hint_card_id) {

            case ID_HINT_CARD_1:
                streamingUrl = DUMMY_URL_HINT_1;
                break;

            case ID_HINT_CARD_2:
                streamingUrl = DUMMY_URL_HINT_2;
                break;

            case ID_HINT_CARD_3:
                streamingUrl = DUMMY_URL_HINT_3;
                break;

            case ID_HINT_CARD_4:
                streamingUrl = DUMMY_URL_HINT_4;
                break;

            case ID_HINT_CARD_5:
                streamingUrl = DUMMY_URL_HINT_5;
                break;

            case ID_HINT_CARD_6:
                streamingUrl = DUMMY_URL_HINT_6;
                break;

            case ID_HINT_CARD_7:
                streamingUrl = DUMMY_URL_HINT_7;
                break;

            case ID_HINT_CARD_8:
                streamingUrl = DUMMY_URL_HINT_8;
                break;

        }

        return streamingUrl;

    }

    /**
     * Persists the show flag for one of the eight ids. commit() writes synchronously, so a later
     * shouldAddHintCard sees the new value. Cards already in a list are not touched.
     */
    public void setHintCardShowStatus(boolean shouldShow, int hint_card_id) {
        String hint_key = null;

        switch (hint_card_id) {

            case ID_HINT_CARD_1:
                hint_key = KEY_HINT_1;
                break;

            case ID_HINT_CARD_2:
                hint_key = KEY_HINT_2;
                break;

            case ID_HINT_CARD_3:
                hint_key = KEY_HINT_3;
                break;

            case ID_HINT_CARD_4:
                hint_key = KEY_HINT_4;
                break;

            case ID_HINT_CARD_5:
                hint_key = KEY_HINT_5;
                break;

            case ID_HINT_CARD_6:
                hint_key = KEY_HINT_6;
                break;

            case ID_HINT_CARD_7:
                hint_key = KEY_HINT_7;
                break;

            case ID_HINT_CARD_8:
                hint_key = KEY_HINT_8;
                break;

        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(Constants.PREFERENCE_MEDIA_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
        preferenceEditor.putBoolean(hint_key, shouldShow);
        preferenceEditor.commit();

    }

    // Public Methods

    public static int getHintIdFromTag(String tag) {

        // Maps a placeholder URL back to its hint id and returns 0 when no constant matches.
        int id = 0;

        if (tag == HintCardHelper.DUMMY_URL_HINT_1) {
            id = HintCardHelper.ID_HINT_CARD_1;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_2) {
            id = HintCardHelper.ID_HINT_CARD_2;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_3) {
            id = HintCardHelper.ID_HINT_CARD_3;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_4) {
            id = HintCardHelper.ID_HINT_CARD_4;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_5) {
            id = HintCardHelper.ID_HINT_CARD_5;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_6) {
            id = HintCardHelper.ID_HINT_CARD_6;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_7) {
            id = HintCardHelper.ID_HINT_CARD_7;
        } else if (tag == HintCardHelper.DUMMY_URL_HINT_8) {
            id = HintCardHelper.ID_HINT_CARD_8;
        }
        return id;
    }

    public static Uri getHintVOResource(String streamingUrl, Context context) {


        // Selects the raw voice-over resource for the given placeholder URL; resource_id stays 0
        // when nothing matches.
        int resource_id = 0;

        if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_1) {
            resource_id = R.raw.hint_vo_1;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_2) {
            resource_id = R.raw.hint_vo_8;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_3) {
            resource_id = R.raw.hint_vo_2;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_4) {
            resource_id = R.raw.hint_vo_3;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_5) {
            resource_id = R.raw.hint_vo_4;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_6) {
            resource_id = R.raw.hint_vo_5;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_7) {
            resource_id = R.raw.hint_vo_6;
        } else if (streamingUrl == HintCardHelper.DUMMY_URL_HINT_8) {
            resource_id = R.raw.hint_vo_7;
        }

        return Uri.parse("android.resource://" + context.getPackageName()
                + "/" + resource_id);

    }

}
