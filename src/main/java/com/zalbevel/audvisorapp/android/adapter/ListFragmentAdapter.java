/*
 * Feeds ListView rows built from ListItem entries; each row has an image, a title, a scrolling
 * subtitle, an info button and a check mark. Selection lives in the parent ListView's checked
 * items. The first time a row is built, its id is checked if it appears in the initial selection
 * list and its identity matches the choice. After that, every row's look follows isItemChecked.
 * Info taps are logged and passed to the hosting activity as a row position, and images load
 * through the AQuery supplied by the caller.
 */
package com.zalbevel.audvisorapp.android.adapter;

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
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.controller.TopicsExpertsActivity;
import com.zalbevel.audvisorapp.android.intf.ListItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ListFragmentAdapter extends BaseAdapter implements View.OnClickListener
{

	private static final String TAG = ListFragmentAdapter.class.getSimpleName();
	/**
	 * Rows in display order. getCount treats null as empty, but getView and getItem need it set.
	 */
	private ArrayList<ListItem> listItems;
	private BioClickListener mBioClickListener;
	/**
	 * Ids still waiting to be pre-checked. This is the caller's own list object, and ids are
	 * removed from it as their rows are checked.
	 */
	private ArrayList<Integer> mSelectionList;
	/**
	 * Only items whose getIdentity equals this value take part in pre-selection.
	 */
	private int mChoice;
	private Context mContext;
	private AQuery mAquery;

	public ListFragmentAdapter(Context context, ArrayList<ListItem> listItems, int choice, ArrayList<Integer> selectionList, AQuery aquery)
	{
		this.listItems = listItems;
		this.mChoice = choice;
		this.mSelectionList = selectionList;
		this.mContext = context;
		// The context must be a TopicsExpertsActivity, which also acts as the bio listener; any
		// other context throws ClassCastException here.
		mBioClickListener=(TopicsExpertsActivity)context;
		this.mAquery=aquery;
		Log.d(TAG, "choice is: " + mChoice + "Selection IDS :" + mSelectionList);
	}

	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		  // The info button is the only id handled. It is logged to Flurry before the activity is
		  // told.
		  case R.id.img_menu_info:
			  FlurryAgent.logEvent(Constants.EVENT_EXPERT_MENU_INFO_BUTTON_PRESSED);
			  // The tag holds the row position set in getView.
			  int position = (Integer) v.getTag();
			  mBioClickListener.onBioClicked(position);
			  break;
		}
		}


	@Override
	public int getCount()
	{
		return (listItems == null) ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GridItemHolder gridItemHolder;

		// A new row inflates the layout and caches its child views in a holder; a recycled row
		// takes its holder back from the tag.
		if (convertView == null)
		{
			gridItemHolder = new GridItemHolder();
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.topics_experts_list_item, null);
			gridItemHolder.imgChecked = (ImageView) convertView.findViewById(R.id.img_menu_selected);
			gridItemHolder.imgMenuSrc = (ImageView) convertView.findViewById(R.id.img_menu_item);
			gridItemHolder.imgMenuInfo = (ImageView) convertView.findViewById(R.id.img_menu_info);
			gridItemHolder.txtViewTitle = (TextView) convertView.findViewById(R.id.txt_menu_item_title);
			gridItemHolder.txtViewDesc = (TextView) convertView.findViewById(R.id.txt_menu_item_desc);
			convertView.setTag(gridItemHolder);
		}
		else
		{
			gridItemHolder = (GridItemHolder) convertView.getTag();
		}

		// The listener and the position tag are set on every bind, because a recycled row may now
		// stand for a different position.
		gridItemHolder.imgMenuInfo.setOnClickListener(this);
		gridItemHolder.imgMenuInfo.setTag(position);
		gridItemHolder.txtViewDesc.setSelected(true);
		gridItemHolder.txtViewDesc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// The subtitle scrolls as a marquee once, which needs the view selected.
		gridItemHolder.txtViewDesc.setMarqueeRepeatLimit(1);
		gridItemHolder.txtViewDesc.setText(listItems.get(position).getSubtitle());
		

		// A matching row whose id is still listed is checked on the ListView, and its id is then
		// removed by value. Integer.valueOf makes this call remove(Object) rather than remove(int
		// index). Each id is therefore applied once, and a user's later uncheck is not undone when
		// the row is rebound.
		if(mChoice==listItems.get(position).getIdentity())
		{
				if(mSelectionList!=null && !mSelectionList.isEmpty())
				{
						Log.d(TAG,"Selected IDS:"+mSelectionList);
						if(mSelectionList.contains(listItems.get(position).getId()))
						{
								((ListView) parent).setItemChecked(position, true);
								mSelectionList.remove(Integer.valueOf(listItems.get(position).getId()));
						}
				}
		
		}
		// Titles reset to 18sp, then shrink past 21 characters: lengths 22-26 use textsize_1,
		// 27-29 use textsize_2, and 30 or more use textsize_3.
		gridItemHolder.txtViewTitle.setTextSize(18);
		gridItemHolder.txtViewTitle.setText(listItems.get(position).getTitle());

		int diff=listItems.get(position).getTitle().length()-21;

		if(diff>0){
			Log.d(TAG,"Title is: "+listItems.get(position).getTitle());
			Log.d(TAG,"Length is: "+listItems.get(position).getTitle().length());

			if(diff<=5){
				gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_1));
			}else if(diff<=8){
				gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_2));
			}else{
				gridItemHolder.txtViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.textsize_3));
			}
			Log.d(TAG,"TextSize is: "+gridItemHolder.txtViewTitle.getTextSize());
		}

		String img_url = listItems.get(position).getMenuItemImage();
		// An empty URL shows empty_profile. When AQuery's shouldDelay asks to postpone loading,
		// the placeholder shows for now. Otherwise the image loads with memory and file caching at
		// the view's width, and the callback puts empty_profile in place when no bitmap arrives.
		if (TextUtils.isEmpty(img_url))
		{
			gridItemHolder.imgMenuSrc.setImageResource(R.drawable.empty_profile);
		}else  if(mAquery.shouldDelay(position, convertView, parent, img_url))
		{
			gridItemHolder.imgMenuSrc.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_profile));
		}else{

			
			//Load Images using Aquery.	
			mAquery.id(gridItemHolder.imgMenuSrc)
				.image(img_url, 
						true, 
						true, 
						gridItemHolder.imgMenuSrc.getWidth(), -1, new BitmapAjaxCallback()
			{
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
				{
					if (bm != null)
					{
						iv.setImageBitmap(bm);
					}
					else
					{
						iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty_profile));
					}
				}
			});
		}

		// The row's look follows the ListView's checked state. Checked rows show the check mark at
		// full opacity; the rest hide it and dim the image to 0.3.
		if (((ListView) parent).isItemChecked(position))
		{
			setMenuItemAsSelected(gridItemHolder);
		}
		else
		{
			setMenuItemAsUnselected(gridItemHolder);
		}

		convertView.setTag(gridItemHolder);
		return convertView;
	}

	private void setMenuItemAsUnselected(GridItemHolder gridItemHolder) {

		gridItemHolder.imgChecked.setVisibility(View.INVISIBLE);
		gridItemHolder.imgMenuSrc.setAlpha(Float.parseFloat("0.3"));
	}

	private void setMenuItemAsSelected(GridItemHolder gridItemHolder) {

		gridItemHolder.imgChecked.setVisibility(View.VISIBLE);
		gridItemHolder.imgMenuSrc.setAlpha(Float.parseFloat("1.0"));
	}

	/**
	 * Caches a row's child views so rebinding skips findViewById.
	 */
	public class GridItemHolder
	{
		ImageView imgMenuSrc;
		ImageView imgChecked;
		ImageView imgMenuInfo;
		TextView txtViewTitle;
		TextView txtViewDesc;
	}
	
	
	/**
	 * Implemented by the host activity; it receives the tapped row's position in listItems.
	 */
	public interface BioClickListener{
		
		public void onBioClicked(int position);
	}
	
	
}
