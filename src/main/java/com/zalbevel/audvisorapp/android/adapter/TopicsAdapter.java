/*
 * Binds a list of ListItem objects to rows of a ListView, each showing a title, an image and a
 * check marker. getView reuses row views through a GridItemHolder kept as the view tag, pre-checks
 * matching rows from a list of selected ids, and shrinks long titles. It then loads the image
 * through AQuery with a placeholder fallback and styles the row from the ListView's checked state.
 * The parent passed to getView must be a ListView, since it is cast to one both to set and to read
 * checked state. The selection list is shared with the caller and shrinks as rows are bound.
 */
package com.zalbevel.audvisorapp.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.Log;
import com.zalbevel.audvisorapp.android.intf.ListItem;

import java.util.ArrayList;

public class TopicsAdapter extends BaseAdapter {

    private static final String TAG = TopicsAdapter.class.getSimpleName();
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private ArrayList<ListItem> listItems;
    /**
     * Ids of items to show as checked; each id is removed once its row has been bound, so the
     * caller's list is consumed.
     */
    private ArrayList<Integer> mSelectionList;
    private Context mContext;
    private AQuery mAquery;
    /**
     * Identity an item must have before its id is looked up in the selection list.
     */
    private int mChoice;

    public TopicsAdapter(Context context, ArrayList<ListItem> listItems, int choice, ArrayList<Integer> selectionList,
            AQuery mAquery) {
        super();
        this.listItems = listItems;
        mChoice = choice;
        mSelectionList = selectionList;
        mContext = context;
        this.mAquery = mAquery;
        Log.d(TAG, "choice is: " + mChoice + "Selection IDS :" + mSelectionList);
    }

    @Override
    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so checked state in the ListView is kept by position rather than
        // by item id.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridItemHolder gridItemHolder;
        // A new row is inflated with a null root and its views are looked up once; recycled rows
        // get their cached views back from the tag.
        if (convertView == null) {
            gridItemHolder = new GridItemHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.topics_list_item, null);
            gridItemHolder.imgChecked = (ImageView) convertView.findViewById(R.id.img_menu_selected);
            gridItemHolder.imgMenuSrc = (ImageView) convertView.findViewById(R.id.img_menu_item);
            gridItemHolder.txtViewTitle = (TextView) convertView.findViewById(R.id.txt_menu_item_title);

            convertView.setTag(gridItemHolder);
        } else {
            gridItemHolder = (GridItemHolder) convertView.getTag();
        }

        // Only items whose identity matches the choice passed in are pre-checked from the
        // selection list. The check is written into the parent ListView's checked state, which
        // then drives the selected look below. A matched id is removed from the list, so a later
        // rebind does not check that row again.
        if (mChoice == listItems.get(position).getIdentity() && mSelectionList != null && !mSelectionList.isEmpty()) {
            Log.d(TAG, "Selected IDS:" + mSelectionList);
            if (mSelectionList.contains(listItems.get(position).getId())) {
                ((ListView) parent).setItemChecked(position, true);
                mSelectionList.remove(Integer.valueOf(listItems.get(position).getId()));
            }
        }

        // Resetting to 18 first matters because a recycled row may still carry a reduced size from
        // a longer title it showed before.
        gridItemHolder.txtViewTitle.setTextSize(18);
        gridItemHolder.txtViewTitle.setText(listItems.get(position).getTitle());
        // Only titles longer than 21 characters shrink: a 25-character title gives diff 4 and
        // textsize_1, 28 gives 7 and textsize_2, 35 gives 14 and textsize_3.
        int diff = listItems.get(position).getTitle().length() - 21;

        if (diff > 0) {
            Log.d(TAG, "Title is: " + listItems.get(position).getTitle());
            Log.d(TAG, "Length is: " + listItems.get(position).getTitle().length());
            if (diff <= 5) {
                gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_1));
            } else if (diff <= 8) {
                gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_2));
            } else {
                gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_3));
            }

            Log.d(TAG, "TextSize is: " + gridItemHolder.txtViewTitle.getTextSize());
        }

        // A null or empty link and a load that AQuery asks to delay for this position both show
        // the placeholder instead of fetching.
        String link = listItems.get(position).getMenuItemImage();
        if (TextUtils.isEmpty(link)) {
            gridItemHolder.imgMenuSrc.setImageResource(R.drawable.topics_place_holder);
        } else if (mAquery.shouldDelay(position, convertView, parent, link)) {
            gridItemHolder.imgMenuSrc.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.topics_place_holder));
        } else {
            // Loads with memory and file caching on, with the view's current width as the target
            // width; the callback shows the placeholder when no bitmap comes back.
            mAquery.id(gridItemHolder.imgMenuSrc).image(link, true, true, gridItemHolder.imgMenuSrc.getWidth(),
                    -1, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            if (bm != null) {
                                iv.setImageBitmap(bm);
                            } else {
                                iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.topics_place_holder));
                            }
                        }
                    });
        }

        // Reading the ListView's state also reflects checks the user made, not only those set from
        // the selection list above.
        if (((ListView) parent).isItemChecked(position)) {
            setMenuItemAsSelected(gridItemHolder);
        } else {
            setMenuItemAsUnselected(gridItemHolder);
        }

        convertView.setTag(gridItemHolder);
        return convertView;
    }

    /**
     * Hides the marker with INVISIBLE, so it keeps its space, and dims the image to 30% opacity.
     */
    @SuppressLint("NewApi")
    private void setMenuItemAsUnselected(GridItemHolder gridItemHolder) {
        gridItemHolder.imgChecked.setVisibility(View.INVISIBLE);
        gridItemHolder.imgMenuSrc.setAlpha(Float.parseFloat("0.3"));
    }

    /**
     * Shows the marker and restores the image to full opacity.
     */
    @SuppressLint("NewApi")
    private void setMenuItemAsSelected(GridItemHolder gridItemHolder) {
        gridItemHolder.imgChecked.setVisibility(View.VISIBLE);
        gridItemHolder.imgMenuSrc.setAlpha(Float.parseFloat("1.0"));
    }

    /**
     * Caches the three child views so a recycled row skips findViewById.
     */
    public class GridItemHolder {
        ImageView imgMenuSrc;
        ImageView imgChecked;
        TextView txtViewTitle;
    }

}
