/*
 * Keeps one inflated hint-card view per hint ID in a single shared instance, so asking twice for
 * the same hint gives back the same view. A cached view has its rotation, translation and
 * visibility reset before it is returned. A missing one is inflated from the layout matching the
 * ID and stored only if a layout matched. Entries are never removed, and only the creation of the
 * shared instance is synchronized; the map itself has no locking.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.HintCardHelper;

import java.util.HashMap;
import java.util.Map;

public class HintCardCache {
    /**
     * Keyed by the decimal text of the hint ID, e.g. ID 7 is stored under "7".
     */
    private Map<String, View> hintCards;

    /**
     * Created on first call; the synchronized method keeps two threads from each building their
     * own instance.
     */
    public static synchronized HintCardCache getSharedHintCardCache() {
        if (sharedCache == null) {
            sharedCache = new HintCardCache();
        }
        return sharedCache;
    }

    private HintCardCache() {
        hintCards = new HashMap<>();
    }

    private static HintCardCache sharedCache = null;

    public View GetHintCardInContext(Context context, int insightID) {
        String key = String.valueOf(insightID);
        View insightCard = hintCards.get(key);
        if (insightCard != null) {
            // Resetting these four properties returns the view to an unrotated, unshifted, visible
            // state whatever earlier users did to it.
            insightCard.setRotation(0.0f);
            insightCard.setTranslationX(0.0f);
            insightCard.setTranslationY(0.0f);
            insightCard.setVisibility(View.VISIBLE);
        }
        // An ID with no matching layout yields null and is not cached, so each later call for it
        // inflates nothing again and also returns null.
        if(insightCard == null) {
            insightCard = CreateHintCardInContext(context, insightID);
            if (insightCard != null) {
                hintCards.put(key, insightCard);
            }
        }

        return insightCard;
    }

    /**
     * Returns null for any ID outside the eight hint constants. Inflating with a null root leaves
     * the view without a parent and ignores the layout params of the XML root; the view keeps the
     * context of the caller that first created it.
     */
    private View CreateHintCardInContext(Context context, int insightID) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View insightCard = null;
        switch (insightID){
            case HintCardHelper.ID_HINT_CARD_8:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_8, null);
                break;
            case HintCardHelper.ID_HINT_CARD_7:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_7, null);
                break;
            case HintCardHelper.ID_HINT_CARD_6:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_6, null);
                break;
            case HintCardHelper.ID_HINT_CARD_5:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_5, null);
                break;
            case HintCardHelper.ID_HINT_CARD_4:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_4, null);
                break;
            case HintCardHelper.ID_HINT_CARD_3:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_3, null);
                break;
            case HintCardHelper.ID_HINT_CARD_2:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_2, null);
                break;
            case HintCardHelper.ID_HINT_CARD_1:
                insightCard = layoutInflater.inflate(R.layout.insight_hint_1, null);
                break;
        }
        return insightCard;
    }


}
