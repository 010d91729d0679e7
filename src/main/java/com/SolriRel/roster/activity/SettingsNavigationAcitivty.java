/*
 * Shows the settings menu and keeps the user's cloud profile in step with local changes. Two
 * shared-preference flags, pref_flag_sync_profile_picture and pref_flag_sync_data, mark pending
 * work. On open, syncUserProfileSettingInfo uploads if either flag is set and otherwise reloads
 * the profile; on back or Up, onBackClicked uploads pending changes before finishing. A picture
 * change runs CheckUserExistTask, then a delete or upload of the picture, then uploadUserInfo; a
 * data-only change goes straight to UploadChangeSettingInfoUser. One ProgressDialog is shared by
 * every stage, and the isClose flag carried through decides whether the activity finishes.
 */
package com.SolriRel.roster.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.tasks.CheckUserExistTask;
import com.SolriRel.roster.tasks.DeleteProfilePictureTask;
import com.SolriRel.roster.tasks.GetUserInfoTask;
import com.SolriRel.roster.tasks.UploadChangeSettingInfoUser;
import com.SolriRel.roster.tasks.UploadProfilePictureTask;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.item.ItemSettingNavigation;

import java.io.IOException;

import org.holoeverywhere.app.ProgressDialog;

public class SettingsNavigationAcitivty extends BaseActivity {

    private ActionBar mActionBar;
    /**
     * Reused to build error dialogs across the upload paths; isEmptyCloudAccountInfo replaces it
     * with a new instance before showing its own dialog.
     */
    private AlertDialog alertDialog;

    /**
     * Rows of the menu; onClickListener compares the clicked view against these by reference to
     * pick the next screen.
     */
    private ItemSettingNavigation itemSettingNavigationAirline;
    private ItemSettingNavigation itemSettingNavigationMyProfile;
    private ItemSettingNavigation itemSettingNavigationUserAccount;
    private ItemSettingNavigation itemSettingNavigationExport;
    private ItemSettingNavigation itemSettingNavigationPrivacy;
    private ItemSettingNavigation itemSettingNavigationOther;
    private ItemSettingNavigation itemSettingNavigationTermsOfUse;

    /**
     * Single progress dialog reused by reloadProfile, upLoadProfilePicture and both data-upload
     * paths; each stage resets its message instead of creating a new dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_navigation);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mActionBar = getSupportActionBar();
        alertDialog = new AlertDialog(this);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mProgressDialog = new ProgressDialog(this);
        // Must come after alertDialog and mProgressDialog are created, because the sync path uses
        // them to show errors and progress.
        syncUserProfileSettingInfo();

        itemSettingNavigationAirline = (ItemSettingNavigation) findViewById(R.id.isn_airline);
        itemSettingNavigationMyProfile = (ItemSettingNavigation) findViewById(R.id.isn_profile);
        itemSettingNavigationUserAccount = (ItemSettingNavigation) findViewById(R.id.isn_account);
        itemSettingNavigationExport = (ItemSettingNavigation) findViewById(R.id.isn_export);
        itemSettingNavigationPrivacy = (ItemSettingNavigation) findViewById(R.id.isn_privacy);
        itemSettingNavigationOther = (ItemSettingNavigation) findViewById(R.id.isn_other);
        itemSettingNavigationTermsOfUse = (ItemSettingNavigation) findViewById(R.id.isn_terms_of_use);

        itemSettingNavigationAirline.setOnClickListener(onClickListener);
        itemSettingNavigationMyProfile.setOnClickListener(onClickListener);
        itemSettingNavigationUserAccount.setOnClickListener(onClickListener);
        itemSettingNavigationExport.setOnClickListener(onClickListener);
        itemSettingNavigationPrivacy.setOnClickListener(onClickListener);
        itemSettingNavigationOther.setOnClickListener(onClickListener);
        itemSettingNavigationTermsOfUse.setOnClickListener(onClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar adds no items of its own.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same sync check as Up instead of finishing at once.
        onBackClicked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackClicked();
                break;

        }
        // Every item is reported as handled, including items other than Up.
        return true;
    }

    /**
     * With a test account, or with neither sync flag set, the activity finishes immediately.
     * Otherwise uploadProfile(true) runs, and finishing is left to its callbacks or error dialogs.
     */
    private void onBackClicked() {
        if (!LicenseUtils.isUseTestAccount(this)) {
            boolean isSyncProfilePicture = StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_profile_picture", false);
            boolean isSyncData = StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_data", false);
            if (isSyncProfilePicture || isSyncData) {
                uploadProfile(true);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Check the information change and up load to the clouds of changing
     */
    private void syncUserProfileSettingInfo() {
        // Test accounts skip syncing entirely. Pending flags start an upload that keeps the screen
        // open (isClose false). With nothing pending, the profile is refreshed from the server
        // instead.
        if (!LicenseUtils.isUseTestAccount(this)) {
            boolean isSyncProfilePicture = StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_profile_picture", false);
            boolean isSyncData = StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_data", false);
            if (isSyncProfilePicture || isSyncData) {
                uploadProfile(false);
            } else {
                reloadProfile();
            }
        }
    }

    /**
     * isClose decides whether the exits from the upload also finish the activity: a missing
     * password, no network, an IOException, or a server result. The stored password is decrypted
     * and checked before the network, so an empty one shows an error even offline. When both flags
     * are set, the picture path is taken, and it sends the data later through uploadUserInfo.
     */
    private void uploadProfile(final boolean isClose) {
        String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(this, "AccountPassword"));
        if (isClose) {
            // When closing, the dialog's button both cancels the dialog and finishes the activity,
            // so dismissing the error still leaves the screen as the back press intended.
            if (TextUtils.isEmpty(password)) {
                alertDialog.createDialog(R.string.error, R.string.account_error_empty_password_infor,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                SettingsNavigationAcitivty.this.finish();
                            }
                        }).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(password)) {
                // Without isClose, the error uses the default dialog buttons and the screen stays
                // open.
                alertDialog.createDialog(R.string.error, R.string.account_error_empty_password_infor).show();
                return;
            }

        }
        // Offline, the upload is skipped without a message. The flags remain set, so the next open
        // or back press tries again.
        if (!NetworkUtils.isHavingNetwork(SettingsNavigationAcitivty.this)) {
            if (isClose) {
                finish();
            }
            return;
        }

        // The picture flag takes priority; any pending data upload runs after the picture step,
        // through uploadUserInfo.
        if (StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_profile_picture", false)) {
            try {
                upLoadProfilePicture(isClose);
            } catch (IOException e) {
                e.printStackTrace();
                // The progress dialog is dismissed so a failure does not leave it covering the
                // screen.
                mProgressDialog.dismiss();
                if (isClose) {
                    finish();
                }
                return;
            }
        } else if (StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_data", false)) {
            UploadChangeSettingInfoUser uploadChangeSettingInfoUser = new UploadChangeSettingInfoUser(SettingsNavigationAcitivty.this) {
                @Override
                public void onUploadSuccess(int result) {
                    // A wrong password or an unknown user shows an error whose button finishes
                    // only when isClose. Success clears pref_flag_sync_data so the same changes
                    // are not uploaded again. Any other result leaves the flag set for a later
                    // retry.
                    switch (result) {
                        case UPLOAD_FAIL_PASSWORD_WRONG:
                            alertDialog.createDialog(R.string.error, R.string.setting_user_password_incorrect,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (isClose) {
                                                finish();
                                            }
                                        }
                                    }).show();
                            break;
                        case UPLOAD_FAIL_UNKNOW_USER:
                            alertDialog.createDialog(R.string.error, R.string.setting_user_account_need_register_first,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (isClose) {
                                                finish();
                                            }
                                        }
                                    }).show();
                            break;
                        case UPLOAD_SUCCESS:
                            if (UPLOAD_SUCCESS == result) {
                                StorageUtils.writeBoolenToSharedPref(SettingsNavigationAcitivty.this, "pref_flag_sync_data", false);
                            }
                            if (isClose) {
                                finish();
                            }
                            break;
                        default:
                            if (isClose) {
                                finish();
                            }
                            break;
                    }
                    // Dismissed after the switch, so the progress dialog closes whatever the
                    // result, while an error dialog stays up.
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFinish(int status) {
                    // A successful status only resets the message; onUploadSuccess clears the flag
                    // and dismisses the dialog.
                    if (status == UPLOAD_SUCCESS) {
                        mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
                    }
                }
            };
            // setCanceledOnTouchOutside(false) keeps a stray tap from hiding the dialog while the
            // task runs.
            mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            uploadChangeSettingInfoUser.executeTask();
        }
    }

    /**
     * Refreshes the stored profile from the server when nothing is pending. Offline it returns
     * before any dialog is shown. On RESULT_SUCCESS pref_flag_sync_data is cleared; the dialog is
     * dismissed in onSuccessGetInfo whatever status arrives.
     */
    private void reloadProfile() {
        if (!NetworkUtils.isHavingNetwork(this)) {
            return;
        }
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(this) {
            @Override
            public void onSuccessGetInfo(int status) {
                mProgressDialog.dismiss();
                switch (status) {
                    case RESULT_SUCCESS:
                        StorageUtils.writeBoolenToSharedPref(SettingsNavigationAcitivty.this, "pref_flag_sync_data", false);
                        break;
                }
            }

            @Override
            public void onFinish(int status) {
                if (status == RESULT_SUCCESS) {
                    mProgressDialog.setMessage(getString(R.string.processing_refresh_dialog_message));
                }
            }

        };
        mProgressDialog.setMessage(getString(R.string.processing_refresh_dialog_message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        getUserInfoTask.executeTask();
    }

    /**
     * Verifies the account with CheckUserExistTask, using the stored email and the decrypted
     * password. On SUCCESS it syncs the picture: an empty ProfileImage path runs
     * DeleteProfilePictureTask, and any other path runs UploadProfilePictureTask. Whichever runs,
     * uploadUserInfo follows, so pending data is still sent when the picture step fails. Only
     * status 100 clears the picture flag.
     */
    public void upLoadProfilePicture(final boolean isClose) throws IOException {
        if (!NetworkUtils.isHavingNetwork(this)) {
            return;
        }
        // Read before the task starts and captured by the callback, so a later preference change
        // does not alter which branch runs at SUCCESS.
        final String pathFile = StorageUtils.getStringFromSharedPref(this, "ProfileImage", "");
        CheckUserExistTask userExistTask = new CheckUserExistTask(this) {
            @Override
            public void onFinish(int status) {

                // Status -2 and any unlisted status end without a message, finishing when isClose.
                // ERROR_PASSWORD and status 5 show an error dialog first and dismiss the progress
                // dialog.
                switch (status) {
                    case -2:
                        mProgressDialog.dismiss();
                        if (isClose) {
                            finish();
                        }
                        break;
                    case ERROR_PASSWORD:
                        alertDialog.createDialog(R.string.error, R.string.setting_user_password_incorrect,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (isClose) {
                                            finish();
                                        }
                                    }
                                }).show();
                        mProgressDialog.dismiss();
                        break;
                    case 5:
                        alertDialog.createDialog(R.string.error, R.string.setting_user_account_need_register_first,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (isClose) {
                                            finish();
                                        }
                                    }
                                }).show();
                        mProgressDialog.dismiss();
                        break;
                    case SUCCESS:
                        // The progress dialog stays open here; uploadUserInfo dismisses it once
                        // the data step is done or skipped.
                        mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
                        if (pathFile.equals("")) {
                            DeleteProfilePictureTask deleteProfilePictureTask = new DeleteProfilePictureTask(SettingsNavigationAcitivty.this) {
                                @Override
                                public void onFinish(int status) {
                                    if (status == 100) {
                                        StorageUtils.writeBoolenToSharedPref(SettingsNavigationAcitivty.this, "pref_flag_sync_profile_picture", false);
                                    }
                                    // Called whatever the delete status, so a failed picture step
                                    // does not block the data upload.
                                    uploadUserInfo(isClose);
                                }
                            };
                            deleteProfilePictureTask.executeTask();
                        } else {
                            UploadProfilePictureTask uploadProfilePictureTask = new UploadProfilePictureTask(SettingsNavigationAcitivty.this) {
                                @Override
                                public void onFinish(int status) {
                                    if (status == 100) {
                                        StorageUtils.writeBoolenToSharedPref(SettingsNavigationAcitivty.this, "pref_flag_sync_profile_picture", false);
                                    }
                                    uploadUserInfo(isClose);
                                }
                            };
                            uploadProfilePictureTask.executeTask();
                        }
                        break;
                    default:
                        mProgressDialog.dismiss();
                        if (isClose) {
                            finish();
                        }
                        break;
                }
            }

        };
        // Credentials are read when the check is launched, not when the callback fires.
        String pass = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(this, "AccountPassword"));
        String email = StorageUtils.getStringFromSharedPref(this, "AccountEmail");
        mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Shown before the task starts, so the dialog is already up when a callback dismisses it.
        mProgressDialog.show();
        userExistTask.executeCheckTask(pass, email);
    }

    /**
     * Second step after the picture sync. If pref_flag_sync_data is clear, it only closes the
     * shared dialog and finishes when isClose. Otherwise it uploads the data and clears the flag
     * only on UPLOAD_SUCCESS.
     */
    private void uploadUserInfo(final boolean isClose) {
        if (StorageUtils.getBooleanFromSharedPref(this, "pref_flag_sync_data", false)) {
            UploadChangeSettingInfoUser uploadChangeSettingInfoUser = new UploadChangeSettingInfoUser(SettingsNavigationAcitivty.this) {
                @Override
                public void onUploadSuccess(int result) {
                    // On success, finishing happens inside this branch; for the error results,
                    // finishing waits for the dialog button.
                    if (UPLOAD_SUCCESS == result) {
                        StorageUtils.writeBoolenToSharedPref(SettingsNavigationAcitivty.this, "pref_flag_sync_data", false);
                        if (isClose) {
                            finish();
                        }
                    } else if (UPLOAD_FAIL_PASSWORD_WRONG == result) {
                        alertDialog.createDialog(R.string.error, R.string.setting_user_password_incorrect,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (isClose) {
                                            finish();
                                        }
                                    }
                                }).show();
                    } else if (UPLOAD_FAIL_UNKNOW_USER == result) {
                        alertDialog.createDialog(R.string.error, R.string.setting_user_account_need_register_first,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (isClose) {
                                            finish();
                                        }
                                    }
                                }).show();
                    } else {
                        if (isClose) {
                            finish();
                        }
                    }
                    // Reached for every result, so the progress dialog closes even while an error
                    // dialog is still showing.
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFinish(int status) {
                    if (status == UPLOAD_SUCCESS) {
                        mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
                    }
                }
            };
            mProgressDialog.setMessage(getString(R.string.processing_uploading_dialog_message));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            uploadChangeSettingInfoUser.executeTask();
        } else {
            mProgressDialog.dismiss();
            if (isClose) {
                finish();
            }
        }
    }

    /**
     * Returns true when either the stored email or the decrypted password is empty. In that case
     * it also shows an error whose button finishes the activity, so the caller only learns the
     * result and the dialog does the closing.
     */
    private boolean isEmptyCloudAccountInfo() {
        boolean b = false;
        String email = StorageUtils.getStringFromSharedPref(this, "AccountEmail");
        String password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(this, "AccountPassword"));

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            b = true;
            alertDialog = new AlertDialog(SettingsNavigationAcitivty.this);
            alertDialog.createDialog(R.string.error, R.string.connect_my_account_error_empty_infor,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            SettingsNavigationAcitivty.this.finish();
                        }
                    }).show();
        }
        return b;
    }

    /**
     * Shared by all seven rows. The clicked view is matched by reference, so a click from any
     * other view starts nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == itemSettingNavigationAirline) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, SettingsAirlineActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationMyProfile) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, MyProfileActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationUserAccount) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, UserPasswordActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationExport) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, SettingsExportActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationPrivacy) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, SettingsPrivacyActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationOther) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, SettingsOtherActivity.class);
                startActivity(intent);
            } else if (v == itemSettingNavigationTermsOfUse) {
                Intent intent = new Intent(SettingsNavigationAcitivty.this, TermOfUseActivity.class);
                startActivity(intent);
            }
        }
    };

}
