/*
 * Shows a full-width dialog sliding up from the bottom that offers four choices: newest, popular,
 * recommended and favorites. onCreate sets up the window and content, then initText attaches one
 * shared click listener to the four text views and highlights the active choice. A tap is
 * forwarded to the listener given through setOnCustomDialogListener, and the dialog is cancelled
 * afterwards. With no listener set, a tap only closes the dialog.
 */
package com.zalbevel.audvisorapp.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.constants.Constants;
import com.zalbevel.audvisorapp.android.intf.OnCustomDialogListener;
import com.zalbevel.audvisorapp.android.util.CommonUtility;

public class CustomBottomUpSlider extends AlertDialog {

    private OnCustomDialogListener mBtnListener;
    private Context mContext;

    public CustomBottomUpSlider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is created, so it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Animation style, bottom gravity and full width are set on the window attributes;
        // clearing FLAG_DIM_BEHIND leaves the screen behind undimmed.
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.slide_up_panel);
        // Back and taps outside the panel both dismiss it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initText();

    }

    private void initText() {
        TextView newestTxt = (TextView) findViewById(R.id.txt_newest);
        newestTxt.setOnClickListener(mOnBtnClickListener);
        TextView popularTxt = (TextView) findViewById(R.id.txt_popular);
        popularTxt.setOnClickListener(mOnBtnClickListener);
        TextView recommendedTxt = (TextView) findViewById(R.id.txt_recommended);
        recommendedTxt.setOnClickListener(mOnBtnClickListener);
        TextView favTxt = (TextView) findViewById(R.id.txt_favorites);
        favTxt.setOnClickListener(mOnBtnClickListener);

        // In this mode favorites is white, newest and popular are grey, and recommended keeps its
        // layout colour.
        if (Constants.MODE_STRING.equals("MY PLAYLIST")) {
            newestTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
            popularTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
            favTxt.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            // Highlight the entry of the current playlist mode
            switch (CommonUtility.getPlayListMode(mContext)) {
                // Mode 2 highlights newest, 3 popular and 1 recommended; any other value leaves
                // every entry at its layout colour.
                case 2:
                    newestTxt.setTextColor(mContext.getResources().getColor(R.color.white));
                    popularTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    recommendedTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    favTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    break;
                case 3:
                    popularTxt.setTextColor(mContext.getResources().getColor(R.color.white));
                    newestTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    recommendedTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    favTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    break;
                case 1:
                    recommendedTxt.setTextColor(mContext.getResources().getColor(R.color.white));
                    newestTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    popularTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    favTxt.setTextColor(mContext.getResources().getColor(R.color.grey));
                    break;
                default:
                    break;

            }
        }

    }

    /**
     * One listener serves all four entries and dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_newest:
                    if (mBtnListener != null)
                        mBtnListener.onNewestClicked();

                    break;
                case R.id.txt_popular:
                    if (mBtnListener != null)
                        mBtnListener.onPopularClicked();
                    break;
                case R.id.txt_recommended:
                    if (mBtnListener != null)
                        mBtnListener.onRecommendedClicked();
                    break;
                case R.id.txt_favorites:
                    if (mBtnListener != null)
                        mBtnListener.onFavoritesClicked();
                    break;

                default:
                    break;
            }
            // Runs after every tap, including ids not listed, so a choice always closes the panel
            // and triggers any cancel listener.
            cancel();

        }
    };

    /**
     * Replaces any earlier listener; it is read at click time, so it can be set after the dialog
     * is shown.
     */
    public void setOnCustomDialogListener(OnCustomDialogListener mBtnListener) {
        this.mBtnListener = mBtnListener;
    }

}
