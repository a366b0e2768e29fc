package com.dalvilio.cloudmobile.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.app.DarkTheme;
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity for the about screen, built from the about_view layout.
 */
public class AboutActivity extends AppCompatActivity {

	@InjectView(R.id.description)
	public TextView tv;

	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_view);
        // Injection has to follow setContentView, since the description view is looked up in the
        // inflated layout; until then tv is null.
        ButterKnife.inject(this);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.white));
        setActionBar(toolbar);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The about_version string is a format pattern, and the installed versionName fills
            // it.
            String version = String.format(getResources().getString(R.string.about_version), info.versionName);
            TextView versionTextView = (TextView) findViewById(R.id.version);
            TextView copyrightText = (TextView)findViewById(R.id.copyright);
            String copyrightString = this.getResources().getString(R.string.copyright_txt, Calendar.getInstance().get(Calendar.YEAR));
            copyrightText.setText(copyrightString);
            versionTextView.setText(version);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_fragment_about_txt);
        }

        DarkTheme darkTheme = new DarkTheme();
        darkTheme.setDarkThemeColor(this, toolbar);

        Analytics.Companion.logEvent(getApplication(), "Support.About Rackspace Displayed", new HashMap<>(), true);
	}

	public int getContainerId() {
		return R.id.container;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home or up button closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	@Override public void onPause() {
		super.onPause();
		// While paused, the app-wide flag reports the app as not in the foreground; onResume sets
		// it back to true.
		RackspaceCloudApplication.setIsAppInForeground(false);
	}

	@Override public void onResume() {
		super.onResume();
		RackspaceCloudApplication.setIsAppInForeground(true);
	}
}
