/*
 * Shows the Other settings screen, locked to portrait when the portrait_only resource asks. It
 * wires the roster email field to onCustomText, which passes text through unchanged. The listener
 * accepts the text only if it matches Utils.EMAIL_ADDRESS_PATTERN and shows an invalid-email toast
 * on rejection. Back and any action-bar item both leave the screen.
 */
package com.SolriRel.roster.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.interfaces.ItemSettingInterface;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.item.ItemInputText;

public class SettingsOtherActivity extends BaseActivity {
    private Resources mResouces;
    private ActionBar mActionBar;
    private ItemInputText mItemEmailRoster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_orther);
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getString(R.string.setting_other_title));

        mItemEmailRoster = (ItemInputText)findViewById(R.id.setting_orther_email_roster);
        // Must run after setContentView so the view exists; the listener decides how entered text
        // is transformed and validated.
        mItemEmailRoster.setObCustomTextListener(onCustomText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only Up, goes straight to the base back behaviour.
        super.onBackPressed();
        return true;
    }

    ItemSettingInterface.OnCustomText onCustomText = new ItemSettingInterface.OnCustomText() {
        @Override
        public String onCustomText(String text, View view) {
            return text;
        }

        @Override
        public boolean validInputText(String inputText, View view) {
            boolean isValid;
            // Validation is chosen by view id; views other than the email field are always
            // accepted, so reusing this listener elsewhere adds no checks.
            switch (view.getId()) {
                case R.id.setting_orther_email_roster:
                    if (Utils.EMAIL_ADDRESS_PATTERN.matcher(inputText).matches())
                        isValid = true;
                    else
                        isValid = false;
                    break;
                default:
                    isValid = true;
            }
            return isValid;
        }

        @Override
        public void doInvalid(View view) {
            // The message always names email whatever view is passed, which matches the single
            // field validated above.
            Toast.makeText(SettingsOtherActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
        }
    };
}
