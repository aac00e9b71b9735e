/*
 * Pools up to 30 insight-card views in a FIFO queue held by one shared instance, each tagged with
 * the insight ID it last showed. A request first scans for its ID: a hit is removed and re-queued
 * at the tail after the data source's prepareViewForReuse. A miss either takes the oldest view
 * when the queue is full and rebinds it with prepareViewForRecycle, or inflates a new one. The
 * head is therefore always the least recently requested card and the next to be recycled.
 */
package com.zalbevel.audvisorapp.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.intf.InsightCardDataSource;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

public class InsightCardCache {
    /**
     * Bounded to 30; containers compare equal by insight ID alone, which is what remove relies on.
     */
    private ArrayBlockingQueue<InsightCardContainer> insightCards;
    public static synchronized InsightCardCache getSharedInsightCardCache() {
        if (sharedCache == null) {
            sharedCache = new InsightCardCache();
        }
        return sharedCache;
    }

    private InsightCardCache() {
        insightCards = new ArrayBlockingQueue<>(30);
    }

    private static InsightCardCache sharedCache = null;

    public View GetInsightCardFromSource(InsightCardDataSource cardSource, int insightID, int position) {
        View insightCard = null;
        InsightCardContainer insightContainer = null;
        // Linear scan; when nothing matches, insightContainer still holds the last element
        // scanned, so the hit test below depends on insightCard being non-null, not on the
        // container.
        Iterator<InsightCardContainer> iterator = insightCards.iterator();
        while(iterator.hasNext()) {
            insightContainer = iterator.next();
            if(insightContainer._insightID == insightID) {
                insightCard =  insightContainer.getInsightCard();
                break;
            }
        }
        if(insightCard != null && insightContainer != null) {
            // Removes the first container with the same ID, so the re-queued entry below moves
            // this card to the tail.
            boolean didRemove = insightCards.remove(insightContainer);
            Log.v("InsightCardCache", "Returning cached card for insight : " + insightID + " did remove old card " +didRemove);
            cardSource.prepareViewForReuse(insightCard, position);
            CacheInsightCard(insightCard, insightID);
        } else {
            // Full queue: the oldest container is taken off and its view rebound to the new ID;
            // polling first leaves room for the CacheInsightCard call.
            if(insightCards.remainingCapacity() == 0) {
                insightContainer = insightCards.poll();
                Log.v("InsightCardCache", "Q is full. Lets reuse the view of insight : " + insightContainer._insightID);
                insightCard = insightContainer.getInsightCard();
                cardSource.prepareViewForRecycle(insightCard, position);
                CacheInsightCard(insightCard, insightID);
            } else {
                Log.v("InsightCardCache", "Creating new card for insight : " +insightID);
                // A fresh view also goes through prepareViewForRecycle inside
                // CreateInsightCardFromSource, so all three paths hand back a bound view.
                insightCard = CreateInsightCardFromSource(cardSource, position);
                CacheInsightCard(insightCard, insightID);
            }
        }
        Log.v("InsightCardCache", "Status : " +insightCards);
        if (insightCard == null) {
            throw new IllegalStateException("com.zalbevel.insightcardcache.CACHEFAULT");
        }
        return insightCard;
    }

    /**
     * Evicts the head when full, so the non-blocking offer has room; e.g. with 30 entries queued,
     * caching another drops the oldest. The offer result is ignored by the caller.
     */
    private boolean CacheInsightCard(View insightCard, int insightID) {
        InsightCardContainer insightContainer = new InsightCardContainer(insightID, insightCard);
        Log.v("InsightCardCache", "Caching card for insight : " +insightID);
        if(insightCards.remainingCapacity() == 0) {
            Log.v("InsightCardCache", "Flushing old card for insight : " +insightCards.peek()._insightID);
            insightCards.poll();
        }
        return insightCards.offer(insightContainer);

    }

    private View CreateInsightCardFromSource(InsightCardDataSource cardSource, int position) {
        Context baseContext = cardSource.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(baseContext);
        // Inflated with the data source's context and a null root, so the card has no parent when
        // it is returned.
        View insightCard = layoutInflater.inflate(R.layout.insight_view_homepage, null);
        cardSource.prepareViewForRecycle(insightCard, position);
        return insightCard;
    }

    /**
     * Pairs an insight ID with the view showing it; equality ignores the view, so any two
     * containers with the same ID are equal.
     */
    private class InsightCardContainer {
        private final int _insightID;
        private final View _insightCard;
        private final boolean _shouldRetain;
        public InsightCardContainer(int insightID, View insightCard) {
            _insightID = insightID;
            _insightCard = insightCard;
            _shouldRetain = true;
        }

        public View getInsightCard() {
            return _insightCard;
        }

        public int getInsightID() {
            return _insightID;
        }

        public boolean shouldRetain() {
            return _shouldRetain;
        }

        @Override
        public boolean equals(Object otherObject) {
            boolean isEqual = false;
            if(otherObject instanceof InsightCardContainer) {
                InsightCardContainer otherInsightContainer = (InsightCardContainer) otherObject;
                if(otherInsightContainer._insightID == this._insightID) {
                    isEqual = true;
                }
            }
            return isEqual;
        }

        /**
         * Prints only the ID, so the status log shows the queue as a list of IDs such as [3, 7,
         * 12].
         */
        @Override
        public String toString() {
            return String.valueOf(_insightID);
        }
    }

}
