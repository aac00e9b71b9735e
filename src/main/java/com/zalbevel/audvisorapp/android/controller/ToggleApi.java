package com.zalbevel.audvisorapp.android.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevel.audvisorapp.android.R;
import com.zalbevel.audvisorapp.android.common.PreferenceHelper;
import com.zalbevel.audvisorapp.android.util.CommonUtility;

/**
 * This class shows the api  list box to select the current level of server
 * Like production, stage, local server level.
 *
 */
public class ToggleApi extends ZalbevelBaseActivity {
    /**
     * The listview which shows the selectable API levels
     */
    private ListView listView;
    /**intent to send the value back to the caller activity
     */
    private Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.api_lists);

        getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_VERTICAL;
        getWindow().getAttributes().windowAnimations = R.style.LoginAnimation;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        mIntent = new Intent();
        initApiList();
    }


    /**
     * This method shows the list of option to select as the level for the backend api.
     * And set on item click listener which will implement the action code to perform the changing
     * of backed url.
     */
    private void initApiList() {

        TextView txtCurrentUrl =  (TextView)findViewById(R.id.txt_current_api);
        listView = (ListView)findViewById(R.id.api_list);
        // The order must match the switch below (position 0 to id 1, 1 to 2, 2 to 3) and the
        // labels in getCurrentBaseApiLevel.
        final String[] values = new String[] { "PRODUCTION LEVEL", "STAGE LEVEL", "LOCAL SERVER LEVEL" };

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ToggleApi.this, R.layout.api_list_item,R.id.api_item,values);
        listView.setAdapter(adapter);
        String message = "Current base API: " + getCurrentBaseApiLevel();
        txtCurrentUrl.setText(message);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position outside 0 to 2 would store these defaults, an empty URL and id 0.
                String baseApi = "";
                int baseUrlId = 0;
                switch (position) {
                    case 0:baseApi = "https://api.service.example";
                        baseUrlId = 1;
                        break;
                    case 1:baseApi = "https://stage.service.example";
                        baseUrlId = 2;
                        break;
                    case 2:baseApi = "https://cms.service.example";
                        baseUrlId = 3;
                        break;
                }
                PreferenceHelper.storePrefInt(getApplicationContext(), "base_url_id", baseUrlId);
                PreferenceHelper.storePrefString(getApplicationContext(), "base_url", baseApi);
                // Stored user details are cleared on every pick, even when the same level is
                // chosen again. api_change is then set to 1.
                CommonUtility.clearUserDetails(getApplicationContext());
                PreferenceHelper.storePrefInt(getApplicationContext(), "api_change", 1);

                // The label is read back from the id just stored.
                CommonUtility.showToast(getApplicationContext(), "Your base url has been changed to :" + getCurrentBaseApiLevel() );
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * This method will do a check on local storage to obtain the base Url id
     * which is currently selected by the user.
     * @return
     *         String representing the API level corresponding to the base Url id picked from device
     *         shared preferences
     */
    private String getCurrentBaseApiLevel() {
        int baseid = PreferenceHelper.getIntPref(this, "base_url_id");
        String baseUrlLevel = "";
        // Any id other than 1 to 3 gives an empty label.
        switch (baseid) {
            case 1:baseUrlLevel = "PRODUCTION LEVEL";
                break;
            case 2:baseUrlLevel =  "STAGE LEVEL";
                break;
            case 3:baseUrlLevel = "LOCAL SERVER LEVEL";
                break;
        }
        return baseUrlLevel;

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, mIntent);
        finish();
    }

}
