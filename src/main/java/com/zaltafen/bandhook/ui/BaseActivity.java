/*
 * Shared action-bar behaviour for the app's activities: an up arrow on every activity except
 * MainActivity, the app logo, common handling of the home, about, rate and share menu items, and
 * analytics tracking tied to onStart and onStop.
 */
package com.zaltafen.bandhook.ui;

import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zaltafen.androidutils.IntentUtils;
import com.zaltafen.bandhook.R;
import com.zaltafen.bandhook.managers.AnalyticsManager;
import com.zaltafen.bandhook.utils.HelpUtils;

public class BaseActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the '<' arrow
        if (!(this instanceof MainActivity) && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set logo
        if (getSupportActionBar() != null) {
            getSupportActionBar().setLogo(R.drawable.ic_icon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // label doubles as a handled flag: it is set only for the three menu actions, which are
        // then reported to analytics and consumed; any other item goes to the superclass.
        String label = null;

        switch (item.getItemId()) {
            case android.R.id.home:
                // NavUtils finds the parent activity from the manifest metadata; home returns
                // before the analytics step, so it is never tracked.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.action_about:
                label = "about_option";
                HelpUtils.showAbout(this);
                break;

            case R.id.action_feedback:
                label = "rate_option";
                IntentUtils.openPlayStore(this, getString(R.string.app_package_name));
                break;

            case R.id.action_share:
                label = "share_app";
                IntentUtils.showShareAppDialog(this, getString(R.string.app_package_name),
                                            getString(R.string.share_subject),
                                            getString(R.string.share_via));
                break;
        }

        if(label != null){
            AnalyticsManager.trackEvent("action_bar", "press", label);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopTrackingActivity in onStop, so tracking follows each visible period of
        // the activity.
        AnalyticsManager.startTrackingActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.stopTrackingActivity(this);
    }
}
