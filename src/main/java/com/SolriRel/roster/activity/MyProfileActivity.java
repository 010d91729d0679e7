/*
 * Shows and edits the signed-in user's profile: a circular picture with a floating
 * camera/gallery/delete menu, and a column of setting items whose values sit in shared preferences
 * under each item's getTagItem() key. onCreate wires the views, then displayInfor binds the stored
 * picture and the derived descriptions (country, interests) and fetches the picture from the
 * networking service. A new or deleted picture is saved locally, its path is written to the
 * "ProfileImage" preference, and "pref_flag_sync_profile_picture" is raised. getProfilePicture
 * reads that flag to decide whether the server copy may overwrite the local one. The reload action
 * clears the flag, refetches picture and user info, then refreshes every item.
 */
package com.SolriRel.roster.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.app.APIManager;
import com.SolriRel.roster.app.MccNetWorkingService;
import com.SolriRel.roster.common.constants.Constants;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.NetworkUtils;
import com.SolriRel.roster.common.utils.ScreenUtils;
import com.SolriRel.roster.common.utils.SecurityUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.db.CountryGeoDataAccess;
import com.SolriRel.roster.db.LikeDataAccess;
import com.SolriRel.roster.interfaces.ItemSettingInterface;
import com.SolriRel.roster.models.CountryGeo;
import com.SolriRel.roster.models.Likes;
import com.SolriRel.roster.tasks.GetUserInfoTask;
import com.SolriRel.roster.util.Utils;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.CircleImageView;
import com.SolriRel.roster.widgets.item.ItemBase;
import com.SolriRel.roster.widgets.item.ItemDatePicker;
import com.SolriRel.roster.widgets.item.ItemInputText;
import com.SolriRel.roster.widgets.item.ItemInputTextWithIcon;
import com.SolriRel.roster.widgets.item.ItemSettingNavigation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.holoeverywhere.app.ProgressDialog;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Border width 4 on mImageView goes with the no_image placeholder and width 0 with a real picture;
 * every place that swaps the image keeps this pairing.
 */
public class MyProfileActivity extends BaseActivity {
    
    /**
     * Relative path appended to getExternalFilesDir(null); saveBitmapToFile always writes here,
     * and the full path is what goes into the "ProfileImage" preference.
     */
    public static final String PROFILE_IMAGE_FILE_PATH = "/user/profileImage/my_profile.jpg";
    /**
     * Request codes passed to startActivityForResult by the gallery and camera buttons and told
     * apart in onActivityResult.
     */
    public static final int PICK_IMAGE = 1;
    public static final int TAKE_IMAGE = 2;
    
    private Context mContext;
    private CircleImageView mImageView;
    private LinearLayout mLlayout;
    private SharedPreferences mSharedPreferences;
    private ProgressDialog mProgressDialog;
    private CountryGeoDataAccess mCountryDataAccess;
    /**
     * Last name chosen in the country dialog; its country code, not the name, is what gets stored.
     */
    private String countrySelected;
    private android.app.AlertDialog.Builder mBuilder;
    private TextView mMessageText;
    private EditText mInputText;
    /**
     * Sized in kilobytes to one eighth of the maximum heap, as computed at the end of initElement.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private ScrollView mScrollView;
    /**
     * Snapshot of "pref_flag_sync_profile_picture" taken inside the picture response; true means a
     * local change (pick, capture or delete) has not yet been replaced by a server fetch.
     */
    private boolean mIsSyncProfilePictre;
    
    private FloatingActionMenu mImageMenu;
    
    private ItemSettingNavigation mItemNavigation;
    private ItemBase mItemGender;
    private ItemInputText mItemFirstName;
    private ItemInputText mItemLastName;
    private ItemBase mItemFunction;
    private ItemInputText mItemContactEmail;
    private ItemInputText mItemCellPhone;
    private ItemInputTextWithIcon mItemCountryResidence;
    private ItemBase mItemCity;
    private ItemDatePicker mItemBirthday;
    private ItemInputText mItemFaceBook;
    private ItemInputText mItemLinkIn;
    private ItemBase mItemMoreAbout;
    private ItemInputTextWithIcon mItemMyInterest;
    
    /**
     * Sorted country names backing the single-choice dialog; the clicked index is looked up here
     * to get the name.
     */
    private String[] mArrCountryName;
    /**
     * Selected interests as decimal index strings, e.g. "0" and "2", pointing into the sorted list
     * from getLikes.
     */
    private List<String> mSelectedCategories;
    private String[] mArrLikesName;
    /**
     * Check state parallel to mArrLikesName, kept in step with mSelectedCategories by the
     * multi-choice listener.
     */
    private boolean [] mItemChecked;
    
    private AlertDialog alertDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation lock is driven by a resource boolean, so only configurations that set
        // portrait_only are locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_my_profile_main);
        // Context, preferences, country access and alert dialog must exist before initElement and
        // displayInfor, which both read them; displayInfor in turn needs the views bound by
        // initElement.
        mContext = MyProfileActivity.this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCountryDataAccess = new CountryGeoDataAccess(mContext);
        alertDialog = new AlertDialog(this);
        initElement();
        displayInfor();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_profile_menu, menu);
        MenuItem reload = menu.findItem(R.id.action_reload);
        // Test-account sessions get no reload action, so reloadProfile is never reached from the
        // menu with that account.
        if(LicenseUtils.isUseTestAccount(this)){
            reload.setVisible(false);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_reload: {
                reloadProfile();
                break;
            }
        }
        return true;
    }
    
    /**
     * Refreshes each item from storage after a successful server reload; country and interests go
     * through their own helpers because the stored values are a country code and an index list
     * rather than display text.
     */
    private void reloadValueItem(){
        mItemGender.reloadDescription();
        mItemFirstName.reloadDescription();
        mItemLastName.reloadDescription();
        mItemFunction.reloadDescription();
        mItemContactEmail.reloadDescription();
        mItemCellPhone.reloadDescription();
        loadCountry();
        mItemCity.reloadDescription();
        mItemBirthday.reloadDescription();
        mItemFaceBook.reloadDescription();
        mItemLinkIn.reloadDescription();
        mItemMoreAbout.reloadDescription();
        bindMyInterestes();
        // Clears the data sync flag once every item has been refreshed from the newly stored
        // values.
        StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_data", false);
    }
    
    private void loadCountry() {
        // Stored value is a country code; an empty code or a code with no matching name leaves the
        // current description as it is.
        String strCountryResidence = StorageUtils.getStringFromSharedPref(this, mItemCountryResidence.getTagItem(),
                "");
        if (!TextUtils.isEmpty(strCountryResidence)) {
            String nameCountry = mCountryDataAccess.getCountryByCode(strCountryResidence);
            if (!TextUtils.isEmpty(nameCountry)) {
                mItemCountryResidence.setDescription(nameCountry);
            }
        }
    }
    
    private void reloadProfile(){
        // Only onSuccessGetInfo reacts to the outcome; onFinish is left empty.
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(MyProfileActivity.this) {
            @Override
            public void onFinish(int status) {
            }
            
            @Override
            public void onSuccessGetInfo(int status) {
                // Dismissed before the switch, so every status closes the progress dialog;
                // statuses not listed close it silently.
                mProgressDialog.dismiss();
                switch (status) {
                    case RESULT_SUCCESS:
                        // displayInfor rebinds the stored picture and fetches it again before the
                        // items are refreshed from the new values.
                        displayInfor();
                        reloadValueItem();
                        break;
                    case RESULT_ERROR_UNKNOW:
                        alertDialog.createDialog(R.string.title_warning, R.string.setting_user_account_connect_fail_reload_profile).show();
                        break;
                    case RESULT_ERROR_USER_NOT_REGISTER:
                        alertDialog.createDialog(R.string.error,
                                R.string.setting_user_email_not_reigster_before).show();
                        break;
                    case RESULT_ERROR_USER_PASSWORD_INCORRECT:
                        // password không đúng với email
                        alertDialog.createDialog(R.string.error,
                                R.string.setting_user_password_incorrect).show();
                        break;
                    case RESULT_ERROR_USER_PASSWORD_EMPTY:
                    case RESULT_ERROR_USER_EMAIL_EMPTY:
                        alertDialog.createDialog(R.string.title_warning,
                                R.string.connect_my_account_error_empty_infor).show();
                        break;
                    case RESULT_ERROR_NO_NET_WORK:
                        alertDialog.createDialog(R.string.title_warning, R.string.network_not_available).show();
                        break;
                }
            }
        };
        
        // Lowering the flag first lets getProfilePicture take its !mIsSyncProfilePictre branch and
        // replace the local picture with the server copy.
        StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_profile_picture", false);
        getProfilePicture();
        // Created on first reload and reused afterwards; the message and touch setting are applied
        // on every reload.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(MyProfileActivity.this);
        }
        mProgressDialog.setMessage(getString(R.string.processing_refresh_dialog_message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Started after the dialog is shown, so the dialog is already up when onSuccessGetInfo
        // dismisses it.
        getUserInfoTask.executeTask();
    }
    
    /**
     * Shared by the name, email, Facebook and LinkedIn items; each callback switches on the view
     * id, and any other id falls through unchanged or valid.
     */
    ItemSettingInterface.OnCustomText onCustomText = new ItemSettingInterface.OnCustomText() {
        
        @Override
        public String onCustomText(String description, View v) {
            switch (v.getId()) {
                case R.id.item_my_profile_first_name:
                case R.id.item_my_profile_last_name:
                    // Example: "anne marie" becomes "Anne Marie"; other fields are returned as
                    // typed.
                    description = convertToTitleCase(description);
                    break;
            }
            return description;
        }
        
        @Override
        public boolean validInputText(String text, View v) {
            boolean isValid = true;
            switch (v.getId()) {
                case R.id.item_my_profile_contact_email:
                case R.id.item_my_profile_facebook:
                case R.id.item_my_profile_link_in:
                    // Facebook and LinkedIn values are checked against the same email pattern as
                    // the contact email.
                    isValid = Utils.EMAIL_ADDRESS_PATTERN.matcher(text).matches();
                    break;
                case R.id.item_my_profile_cell_phone:
                    // Accepts only international prefixes, e.g. "+33612" or "0033612" pass while
                    // "0612" fails.
                    isValid = (text.startsWith("+") || text.startsWith("00"));
                    break;
                
            }
            return isValid;
        }
        
        @Override
        public void doInvalid(View v) {
            // Shows the invalid-email toast for the three pattern-checked ids only; any other id
            // produces no message here.
            switch (v.getId()) {
                case R.id.item_my_profile_contact_email:
                case R.id.item_my_profile_facebook:
                case R.id.item_my_profile_link_in:
                    Toast.makeText(MyProfileActivity.this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    break;
            }
            
        }
    };
    
    /**
     * Routes taps on the phone, country and interests items to their dialogs instead of the items'
     * own input.
     */
    ItemSettingInterface.OnInitDialog onInitDialog = new ItemSettingInterface.OnInitDialog() {
        
        @Override
        public void onCreateDialog(View v) {
            switch (v.getId()) {
                case R.id.item_my_profile_cell_phone:
                    showCustomDialogCellphone();
                    break;
                case R.id.item_my_profile_country_residence:
                    showCustomDialogCountryResidence();
                    break;
                case R.id.item_my_profile_my_interests:
                    showCustomDialogMyInterests();
                    break;
                
            }
        }
    };
    
    /**
     * Attached only to the navigation item; it opens the privacy settings screen.
     */
    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MyProfileActivity.this, SettingsPrivacyActivity.class);
            startActivity(intent);
        }
    };
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches raise the sync flag before decoding, scale the image to the view's layout
        // width and height, apply EXIF rotation, save it as the profile file and store its full
        // path.
        switch (requestCode) {
            case PICK_IMAGE: {
                if ((resultCode == RESULT_OK) && (data != null)) {
                    try {
                        
                        // Raised first so a later server fetch in this session does not overwrite
                        // the picture the user just chose.
                        StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_profile_picture", true);
                        final Uri selectedImage = data.getData();
                        
                        // The real file path is only used to read EXIF orientation; if it cannot
                        // be resolved the image is left unrotated.
                        Bitmap bm = createScaledBitmap(decodeBitmapFromUri(selectedImage), mImageView.getLayoutParams().width,
                                mImageView.getLayoutParams().height, getRealPathFromURI(selectedImage));
                        
                        saveBitmapToFile(bm);
                        mImageView.setImageBitmap(bm);
                        // Border 0 marks a real picture, matching bindPreference.
                        mImageView.setBorderWidth(0);
                        String filePath = getExternalFilesDir(null) + MyProfileActivity.PROFILE_IMAGE_FILE_PATH;
                        StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                break;
            }
            case TAKE_IMAGE: {
                if (resultCode == RESULT_OK) {
                    try {
                        StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_profile_picture", true);
                        // The camera was told to write "ProfileImage" into the external storage
                        // root; the loop looks it up by exact name among the root's entries.
                        File f = new File(Environment.getExternalStorageDirectory().toString());
                        for (File temp : f.listFiles()) {
                            if (temp.getName().equals("ProfileImage")) {
                                f = temp;
                                break;
                            }
                        }
                        
                        // If no entry matches, f stays the root directory, decoding yields null
                        // and the scaling step throws; the catch prints it and the view keeps its
                        // previous picture.
                        Bitmap bm = createScaledBitmap(decodeBitmapFromFile(f.getAbsolutePath()), mImageView.getLayoutParams().width,
                                mImageView.getLayoutParams().height, f.getAbsolutePath());
                        
                        saveBitmapToFile(bm);
                        mImageView.setImageBitmap(bm);
                        mImageView.setBorderWidth(0);
                        String filePath = getExternalFilesDir(null) + MyProfileActivity.PROFILE_IMAGE_FILE_PATH;
                        StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", filePath);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
    
    private void initElement() {

        // Home-as-up is handled in onOptionsItemSelected by calling onBackPressed.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.setting_my_profile_title));

        mLlayout = (LinearLayout) findViewById(R.id.profile_cate_header);
        mImageView = (CircleImageView) mLlayout.findViewById(R.id.profile_image);
        mItemGender = (ItemBase) findViewById(R.id.item_my_profile_gender);
        mItemFirstName = (ItemInputText) findViewById(R.id.item_my_profile_first_name);
        mItemLastName = (ItemInputText) findViewById(R.id.item_my_profile_last_name);
        mItemFunction = (ItemBase) findViewById(R.id.setting_airline_function);
        mItemContactEmail = (ItemInputText) findViewById(R.id.item_my_profile_contact_email);
        mItemCellPhone = (ItemInputText) findViewById(R.id.item_my_profile_cell_phone);
        mItemCountryResidence = (ItemInputTextWithIcon) findViewById(R.id.item_my_profile_country_residence);
        mItemCity = (ItemBase) findViewById(R.id.item_my_profile_city_residence);
        mItemBirthday = (ItemDatePicker) findViewById(R.id.item_my_profile_birthday);
        mItemFaceBook = (ItemInputText) findViewById(R.id.item_my_profile_facebook);
        mItemLinkIn = (ItemInputText) findViewById(R.id.item_my_profile_link_in);
        mItemMoreAbout = (ItemBase) findViewById(R.id.item_my_profile_more_about_me);
        mItemMyInterest = (ItemInputTextWithIcon) findViewById(R.id.item_my_profile_my_interests);
        mItemNavigation = (ItemSettingNavigation) findViewById(R.id.item_my_profile_navigation);
        
        // Title-casing applies to both name items; validation and toasts apply to email, Facebook
        // and LinkedIn through the same listener.
        mItemFirstName.setObCustomTextListener(onCustomText);
        mItemLastName.setObCustomTextListener(onCustomText);
        mItemContactEmail.setObCustomTextListener(onCustomText);
        
        // These three items open custom dialogs via onInitDialog rather than a plain text input.
        mItemCellPhone.setOnInitDialogListener(onInitDialog);
        mItemCountryResidence.setOnInitDialogListener(onInitDialog);
        mItemCountryResidence.setIcon(R.drawable.search_icon);
        
        // The date picker item is given the activity it needs to show its picker.
        mItemBirthday.setActivity(this);
        
        mItemFaceBook.setObCustomTextListener(onCustomText);
        mItemLinkIn.setObCustomTextListener(onCustomText);
        
        mItemMyInterest.setOnInitDialogListener(onInitDialog);
        mItemMyInterest.setIcon(R.drawable.search_icon);

        // Every profile item is flagged with setIsUpdateApi(true); the navigation item is not.
        mItemGender.setIsUpdateApi(true);
        mItemFirstName.setIsUpdateApi(true);
        mItemLastName.setIsUpdateApi(true);
        mItemFunction.setIsUpdateApi(true);
        mItemContactEmail.setIsUpdateApi(true);
        mItemCellPhone.setIsUpdateApi(true);
        mItemCountryResidence.setIsUpdateApi(true);
        mItemCity.setIsUpdateApi(true);
        mItemBirthday.setIsUpdateApi(true);
        mItemFaceBook.setIsUpdateApi(true);
        mItemLinkIn.setIsUpdateApi(true);
        mItemMoreAbout.setIsUpdateApi(true);
        mItemMyInterest.setIsUpdateApi(true);
        
        mItemNavigation.setOnClickListener(onClickListener);
        
        // Example: a 64 MB heap gives 65536 KB, so cacheSize is 8192 KB; sizeOf reports each
        // bitmap in KB so the limit is about 8 MB of pixels.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    
    /**
     * Builds the three sub-action buttons from one builder and attaches the circular menu to the
     * profile image; the radius is chosen by an exact match on screen size.
     */
    private void initProfileImageMenu() {
        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(this);
        ImageView iconTakePhoto = new ImageView(this);
        ImageView iconPickPhoto = new ImageView(this);
        ImageView iconDeletePhoto = new ImageView(this);
        iconTakePhoto.setImageDrawable(getResources().getDrawable(R.drawable.camera));
        iconPickPhoto.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
        iconDeletePhoto.setImageDrawable(getResources().getDrawable(R.drawable.delete));
        
        SubActionButton buttonCamera = rLSubBuilder.setContentView(iconTakePhoto).build();
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EXTRA_OUTPUT makes the camera save the full image to the storage root under
                // "ProfileImage", which the TAKE_IMAGE branch reads back.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ProfileImage")));
                startActivityForResult(intent, TAKE_IMAGE);
                // Each button closes the menu right after starting its action.
                mImageMenu.close(true);
            }
        });
        SubActionButton buttonGallery = rLSubBuilder.setContentView(iconPickPhoto).build();
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser lets the user pick any app that handles the gallery pick intent; the
                // result arrives under PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
                mImageMenu.close(true);
            }
        });
        SubActionButton buttonDelete = rLSubBuilder.setContentView(iconDeletePhoto).build();
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            // The picture is removed when the user confirms: the placeholder is shown, the stored
            // path cleared, and the sync flag marks the deletion for the next picture fetch.
            @Override
            public void onClick(View v) {
                showConfirmDeleteMyProfilePicture();
                mImageMenu.close(true);
            }
        });
        
        // Both calls fill ScreenUtils.SCREEN_WIDTH / SCREEN_HEIGHT used below
        ScreenUtils.getNavigationBarHeight(this);
        ScreenUtils.getScreenDimension(this);
        
        // Sweep is 90 to 160 degrees everywhere; only the radius changes, e.g. 1080x1920 gets 180,
        // 720x1280 gets 130, and any size not listed gets 100.
        if ((ScreenUtils.SCREEN_WIDTH == 1920 && ScreenUtils.SCREEN_HEIGHT == 1200)
                || (ScreenUtils.SCREEN_WIDTH == 1080 && ScreenUtils.SCREEN_HEIGHT == 1920)
                || (ScreenUtils.SCREEN_WIDTH == 1200 && ScreenUtils.SCREEN_HEIGHT == 1920)
                || (ScreenUtils.SCREEN_WIDTH == 1600 && ScreenUtils.SCREEN_HEIGHT == 2560)) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(180).attachTo(mImageView)
                    .build();
        } else if (ScreenUtils.SCREEN_WIDTH == 720 && ScreenUtils.SCREEN_HEIGHT == 1280) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(130).attachTo(mImageView)
                    .build();
        } else if (ScreenUtils.SCREEN_WIDTH == 2560 && ScreenUtils.SCREEN_HEIGHT == 1600) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(160).attachTo(mImageView)
                    .build();
        } else if (ScreenUtils.SCREEN_WIDTH == 800 && ScreenUtils.SCREEN_HEIGHT == 1280) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(120).attachTo(mImageView)
                    .build();
        } else if (ScreenUtils.SCREEN_WIDTH == 1280 && ScreenUtils.SCREEN_HEIGHT == 800) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(100).attachTo(mImageView)
                    .build();
        } else if (ScreenUtils.SCREEN_WIDTH == 768 && ScreenUtils.SCREEN_HEIGHT == 1280) {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(130).attachTo(mImageView)
                    .build();
        } else {
            mImageMenu = new FloatingActionMenu.Builder(this).addSubActionView(buttonCamera).addSubActionView(buttonGallery)
                    .addSubActionView(buttonDelete).setStartAngle(90).setEndAngle(160).setRadius(100).attachTo(mImageView)
                    .build();
        }
        
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // Any scroll of the page closes the menu.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        mImageMenu.close(true);
                    }
                });
    }
    
    private void showConfirmDeleteMyProfilePicture() {
        // A fresh dialog shadows the alertDialog field so this confirmation has its own buttons.
        final AlertDialog alertDialog = new AlertDialog(mContext);
        alertDialog.createDialog(R.string.title_warning, R.string.confirm_delete_my_profile_picture)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mImageView.setImageResource(R.drawable.no_image);
                        mImageView.setBorderWidth(4);
                        // Empty path plus a raised flag is the state getProfilePicture reads as a
                        // local deletion, so the server picture is not restored.
                        StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", "");
                        StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_profile_picture", true);
                    }
                }).show();
    }
    
    /**
     * A stored path whose file no longer exists or cannot be decoded only leaves the placeholder;
     * initProfileImageMenu, bindMyInterestes and loadCountry still run.
     */
    private void bindPreference() throws Exception {
        // The placeholder goes up first, so a missing key, an empty path or a decode failure all
        // end with the no_image state.
        mImageView.setImageResource(R.drawable.no_image);
        mImageView.setBorderWidth(4);
        if (mSharedPreferences.contains("ProfileImage")) {
            if (!TextUtils.isEmpty(StorageUtils.getStringFromSharedPref(mContext, "ProfileImage"))) {
                try {
                    // The stored value is a full file path, written by onActivityResult or by
                    // getProfilePicture.
                    InputStream imageStream = new FileInputStream(StorageUtils.getStringFromSharedPref(mContext, "ProfileImage"));
                    Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    
                    // Stretched to the view's layout size without keeping the aspect ratio and
                    // without filtering.
                    mImageView.setImageBitmap(Bitmap.createScaledBitmap(yourSelectedImage, mImageView.getLayoutParams().width,
                            mImageView.getLayoutParams().height, false));
                    mImageView.setBorderWidth(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mImageView.setImageResource(R.drawable.no_image);
                mImageView.setBorderWidth(4);
            }
        }
        initProfileImageMenu();
        bindMyInterestes();
        loadCountry();
        // Disable rotate
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    /**
     * Builds a comma-separated description from the stored indexes. Example: sorted likes [Art,
     * Golf, Music] with stored "0,2" give "Art, Music". Indexes outside the list are skipped.
     */
    private void bindMyInterestes(){
        String myInterestes = "";
        ArrayList<String> listLikes = getLikes();
        mSelectedCategories = getListLikeSelected();
        for (int i = 0, size = listLikes.size(); i < size; i++) {
            // Indexes are positions after sorting, so a change in the like table shifts which
            // names a stored index selects.
            if(mSelectedCategories.contains(String.valueOf(i))){
                myInterestes += listLikes.get(i) + ", ";
            }
        }
        if(myInterestes.length() > 0 ){
            // Drops the trailing ", " (two characters) left by the loop.
            myInterestes = myInterestes.substring(0,myInterestes.length() - 2);
            mItemMyInterest.updateDescription(myInterestes);
        } else {
            // An empty selection writes an empty description, clearing any earlier text.
            mItemMyInterest.updateDescription(myInterestes);
        }
    }
    
    /**
     * A null or empty table gives an empty list; names are sorted by String natural order, which
     * is case-sensitive.
     */
    public ArrayList<String> getLikes() {
        ArrayList<String> listInterest = new ArrayList<String>();
        LikeDataAccess lda = new LikeDataAccess(this);
        ArrayList<Likes> likeList = lda.getLike();
        if (likeList != null && likeList.size() > 0) {
            for (Likes like : likeList) {
                listInterest.add(like.getName());
            }
        }
        Collections.sort(listInterest);
        return listInterest;
    }
    
    /**
     * Splits on single spaces and uppercases the first character of each word, leaving the rest as
     * typed. Example: "de la cruz" becomes "De La Cruz". Double spaces keep their empty word, so
     * spacing survives. Empty input, or input starting with a space, returns "".
     */
    private String convertToTitleCase(String s) {
        String[] words = s.split(" ");
        final StringBuilder sb = new StringBuilder();
        if (words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString());
            for (int i = 1, length = words.length; i < length; i++) {
                sb.append(" ");
                if (words[i].length() > 0) {
                    sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString());
                }
            }
        }
        return sb.toString();
    }
    
    private void showCustomDialogCellphone() {
        // The keyboard is forced open after show() and toggled again by either button to hide it.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View inputTextDialog = getLayoutInflater().inflate(R.layout.activity_my_profile_input_text_dialog, null);
        final EditText inputText = (EditText) inputTextDialog.findViewById(R.id.input);
        mBuilder = new android.app.AlertDialog.Builder(mContext);
        mBuilder.setView(inputTextDialog);
        mBuilder.setTitle(mItemCellPhone.getDefaultTitle());
        inputText.setInputType(InputType.TYPE_CLASS_PHONE);
        // Prefilled with the stored number and the cursor placed at its end.
        inputText.setText(mSharedPreferences.getString(mItemCellPhone.getTagItem(), ""));
        inputText.setSelection(mSharedPreferences.getString(mItemCellPhone.getTagItem(), "").length());
        mMessageText = (TextView) inputTextDialog.findViewById(R.id.message);
        mMessageText.setText(getString(R.string.phone_number_suggest));
        mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                String text =inputText.getText().toString();
                // An empty entry is accepted and clears the stored number; otherwise only "+" or
                // "00" prefixes are saved, and anything else shows a toast and leaves storage
                // untouched.
                if(TextUtils.isEmpty(text) || text.startsWith("+") || text.startsWith("00")){
                    StorageUtils.writeStringToSharedPref(mContext, mItemCellPhone.getTagItem(),
                            text);
                    mItemCellPhone.updateDescription(text);
                }else {
                    Toast.makeText(mContext, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                dialog.dismiss();
            }
        }).show();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    
    private void showCustomDialogCountryResidence() {
        // The stored country code is turned back into a name so the dialog can preselect it.
        ArrayList<String> listCountryName = getListCountryName();
        mArrCountryName = listCountryName.toArray(new String[listCountryName.size()]);
        String countryName = mCountryDataAccess.getCountryByCountryCode(
                StorageUtils.getStringFromSharedPref(mContext, mItemCountryResidence.getTagItem()))
                .getCountryName();
        mBuilder = new android.app.AlertDialog.Builder(mContext);
        mBuilder.setTitle(mItemCountryResidence.getDefaultTitle());
        // indexOf returns -1 when the stored country is not in the list, which leaves the
        // single-choice list with nothing checked.
        mBuilder.setSingleChoiceItems(mArrCountryName, Arrays.asList(mArrCountryName).indexOf(countryName),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single tap commits: the code for the chosen name is stored, the
                        // description updated and the dialog closed.
                        countrySelected = mArrCountryName[which];
                        if (countrySelected != null) {
                            StorageUtils.writeStringToSharedPref(mContext, mItemCountryResidence.getTagItem(), "" +
                                    mCountryDataAccess.getCountryByCountryName(countrySelected).getCountryCode());
                            mItemCountryResidence.updateDescription(countrySelected);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
     * Entries with empty names are skipped, so indexes here match only named countries, in sorted
     * order.
     */
    public ArrayList<String> getListCountryName() {
        ArrayList<String> listCountryName = new ArrayList<String>();
        CountryGeoDataAccess cgda = new CountryGeoDataAccess(this);
        ArrayList<CountryGeo> listCountry = cgda.getAllCountry();
        if (listCountry != null && listCountry.size() > 0) {
            for (CountryGeo countryGeo : listCountry) {
                if (!TextUtils.isEmpty(countryGeo.getCountryName())) {
                    listCountryName.add(countryGeo.getCountryName());
                }
            }
        }
        Collections.sort(listCountryName);
        return listCountryName;
    }
    
    /**
     * Rereads the selection from storage every time it opens, so edits made without pressing OK
     * are dropped on the next open.
     */
    private void showCustomDialogMyInterests(){
        mSelectedCategories = getListLikeSelected();
        mArrLikesName = getLikes().toArray(new String[getLikes().size()]);
        CharSequence[] itemsCharSequence = Arrays.asList(mArrLikesName).toArray(new CharSequence[Arrays.asList(mArrLikesName).size()]);
        mItemChecked = new boolean[mArrLikesName.length];
        Arrays.fill(mItemChecked, Boolean.FALSE);
        
        // Pre-checks each row whose index is in the stored selection.
        for (int i = 0, size = mItemChecked.length; i < size; i++) {
            if (mSelectedCategories.contains(String.valueOf(i))) {
                mItemChecked[i] = true;
            }
        }
        
        mBuilder = new android.app.AlertDialog.Builder(mContext);
        mBuilder.setTitle(mItemMyInterest.getDefaultTitle());
        mBuilder.setMultiChoiceItems(itemsCharSequence, mItemChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                // Keeps the list and the check array in step; contains() guards against adding the
                // same index twice.
                if (isChecked) {
                    if (!mSelectedCategories.contains(String.valueOf(indexSelected))) {
                        mSelectedCategories.add(String.valueOf(indexSelected));
                        mItemChecked[indexSelected] = true;
                    }
                } else if (mSelectedCategories.contains(String.valueOf(indexSelected))) {
                    mSelectedCategories.remove(String.valueOf(indexSelected));
                    mItemChecked[indexSelected] = false;
                }
            }
        });
        mBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Indexes are joined in click order, e.g. checking 2 then 0 stores "2,0";
                // bindMyInterestes walks by index, so the description still follows sorted order.
                String strLike = "";
                if (mSelectedCategories != null && mSelectedCategories.size() > 0) {
                    strLike += mSelectedCategories.get(0);
                    for (int j = 1, size = mSelectedCategories.size(); j < size; j++) {
                        strLike += "," + mSelectedCategories.get(j);
                    }
                }
                StorageUtils.writeStringToSharedPref(mContext, mItemMyInterest.getTagItem(), strLike);
                bindMyInterestes();
            }
        }).show();
    }
    
    /**
     * An empty stored value gives an empty list rather than [""]. It is copied into a LinkedList
     * because Arrays.asList is fixed-size and the dialog adds and removes entries.
     */
    private List<String> getListLikeSelected(){
        String strLike = StorageUtils.getStringFromSharedPref(mContext, mItemMyInterest.getTagItem(), "");
        String [] strs;
        if(TextUtils.isEmpty(strLike)){
            strs = new String[0];
        } else {
            strs = strLike.split(",");
        }
        return new LinkedList<String>(Arrays.asList(strs));
    }
    
    public void getProfilePicture() {
        // Does nothing without a network connection, leaving whatever bindPreference displayed.
        if (NetworkUtils.isHavingNetwork(this)) {
            // Double quotes are stripped from the stored user id before it is sent.
            String userID = StorageUtils.getStringFromSharedPref(MyProfileActivity.this, "pref_user_id", "")
                    .replace("\"", "");
            String email;
            String password;
            // Test-account sessions send a fixed credential pair; otherwise the stored email and
            // the decrypted stored password are used.
            if (LicenseUtils.isUseTestAccount(this)) {
                email = "demo.user@app.example";
                password = "TEST_ACCOUNT_PASSWORD";
            } else {
                email = StorageUtils.getStringFromSharedPref(this, "AccountEmail");
                password = SecurityUtils.decrypt(StorageUtils.getStringFromSharedPref(MyProfileActivity.this,
                        "AccountPassword"));
            }
            String appVersion = "";
            try {
                // If the package info cannot be read, an empty version string is sent.
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String platform = Constants.PLATFORM;
            MccNetWorkingService mccNetWorkingService = APIManager.getNetworkingServiceInstance();
            String imageSize = "small";
            // The user id appears in two argument positions and the "small" image size is
            // requested.
            mccNetWorkingService.getProfilePicture("getProfilePicture", email, userID,
                    password, appVersion, platform, imageSize, userID, new retrofit.Callback<JsonElement>() {
                        
                        @Override
                        public void success(JsonElement codeImage,
                                Response response) {
                            Log.d("Get image...", "Success");
                            // Status is compared as a string; anything other than "100" shows the
                            // placeholder but leaves the stored path as it is.
                            if(!"100".equals(codeImage.getAsJsonObject().get("status").getAsString())){
                                mImageView.setBorderWidth(4);
                                mImageView.setImageResource(R.drawable.no_image);
                            } else {
                                // A JSON null member prints as "null", meaning the server holds no
                                // picture, so the local path is cleared too.
                                if(codeImage.getAsJsonObject().get("getProfilePicture").toString().equals("null")){
                                    mImageView.setImageResource(R.drawable.no_image);
                                    StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", "");
                                    mImageView.setBorderWidth(4);
                                } else {
                                    // Only the first element of the array is read.
                                    JsonElement jsonObject = codeImage.getAsJsonObject().getAsJsonArray("getProfilePicture").get(0);
                                    if(((JsonObject) jsonObject).get("data").isJsonNull()){
                                        StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", "");
                                        mImageView.setImageResource(R.drawable.no_image);
                                        mImageView.setBorderWidth(4);
                                    } else {
                                        String picturePath = StorageUtils.getStringFromSharedPref(mContext, "ProfileImage", "");
                                        mIsSyncProfilePictre = StorageUtils.getBooleanFromSharedPref(MyProfileActivity.this, "pref_flag_sync_profile_picture", false);
                                        // Empty path with a raised flag means the user deleted the
                                        // picture locally, so the server copy is not applied.
                                        if(TextUtils.isEmpty(picturePath) && mIsSyncProfilePictre ){
                                            mImageView.setImageResource(R.drawable.no_image);
                                            mImageView.setBorderWidth(4);
                                            StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", "");
                                        } else if (!mIsSyncProfilePictre) {
                                            picturePath = mContext.getExternalFilesDir(null) + MyProfileActivity.PROFILE_IMAGE_FILE_PATH;
                                            if (!jsonObject.getAsJsonObject().get("data").isJsonNull()) {
                                                String encodeImage = jsonObject.getAsJsonObject().get("data").getAsString();
                                                // A literal "null" string in data is treated like a
                                                // missing picture and leaves everything as it is.
                                                if(!"null".equals(jsonObject.getAsJsonObject().get("data").getAsString())){
                                                    Bitmap bitmapProfilePicture = decodeBase64(encodeImage);
                                                    saveBitmapToFile(bitmapProfilePicture);
                                                    mImageView.setImageBitmap(
                                                            Bitmap.createScaledBitmap(bitmapProfilePicture, mImageView.getLayoutParams().width, mImageView.getLayoutParams().height, false));
                                                    StorageUtils.writeStringToSharedPref(mContext, "ProfileImage", picturePath);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                        @Override
                        public void failure(RetrofitError error) {
                            // Failure only logs, so the view keeps what bindPreference set.
                            Log.d("Get image...", "Fail");
                        }
                    });
        }
    }
    
    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not a
        // decodable image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    
    public void saveBitmapToFile(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // FileOutputStream does not create parent folders, so the user/profileImage
            // directories must already exist; otherwise the open throws and the exception is
            // printed.
            out = new FileOutputStream(mContext.getExternalFilesDir(null) + MyProfileActivity.PROFILE_IMAGE_FILE_PATH);
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released whether or not the compress call
            // succeeded.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String getRealPathFromURI(Uri contentUri) {
        // Asks the media provider for the file path behind a content URI.
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            // Any failure (null cursor, missing column, empty result) falls back to the URI's own
            // path, e.g. a file URI gives its file path.
            res = contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }
    
    private void displayInfor() {
        try {
            // Exceptions from binding are printed so the network fetch below still runs.
            bindPreference();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getProfilePicture();
    }
    
    /**
     * Fills exactly newWidth by newHeight, stretching without keeping the aspect ratio. Example:
     * 1000x500 into 200x200 gives ratioX 0.2 and ratioY 0.4. The source is drawn at (-400, -150),
     * and scaling about (100, 100) maps its corners to (0, 0) and (200, 200).
     */
    private Bitmap createScaledBitmap(Bitmap bitmap, int newWidth, int newHeight, String filePath) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY
                - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Rotation uses the original file's EXIF; a null result (EXIF unreadable) falls back to
        // the unrotated scaled bitmap.
        bitmap = rotateImage(scaledBitmap, filePath);
        bitmap = bitmap == null ? scaledBitmap : bitmap;
        return bitmap;
    }

    private Bitmap rotateImage(Bitmap bitmap, String filePath) {
        Bitmap resultBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A file without an orientation tag defaults to NORMAL and is returned unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            float angle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
            // Orientation values other than the three rotations, such as flips, keep angle 0 but
            // still go through rotateBitmap, which returns an unrotated copy.
            resultBitmap = (orientation == ExifInterface.ORIENTATION_NORMAL) ? bitmap : rotateBitmap(bitmap, angle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return resultBitmap;
    }
    
    private Bitmap rotateBitmap(Bitmap source, float angle) throws OutOfMemoryError {
        Matrix matrix = new Matrix();
        // createBitmap shifts the transformed bounds back to the origin, so the output is the
        // rotated size, e.g. 200x300 turned by 90 degrees becomes 300x200.
        matrix.setTranslate(source.getWidth() / 2, source.getHeight() / 2);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    
    /**
     * Tries a full decode first; on OutOfMemoryError it reopens the stream, reads only the bounds,
     * decodes again with a sample size aimed at 512x512, and finally falls back to the real file
     * path if that still gives null.
     */
    private Bitmap decodeBitmapFromUri(Uri imageUri) throws IOException {
        Bitmap selectedImage = null;
        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(imageUri);
            selectedImage = BitmapFactory.decodeStream(imageStream);
        } catch (OutOfMemoryError e) {
            if (imageStream != null) { imageStream.close(); }
            System.gc();
            // Reopened because the failed decode already consumed the first stream; the same
            // happens again after the bounds-only pass.
            imageStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageStream, null, options);
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            imageStream.close();
            imageStream = getContentResolver().openInputStream(imageUri);
            selectedImage = BitmapFactory.decodeStream(imageStream, null, options);
            if (selectedImage == null) {
                File f = new File(getRealPathFromURI(imageUri));
                selectedImage = decodeBitmapFromFile(f.getAbsolutePath());
            }
        }
        // Closes whichever stream is current after either path.
        imageStream.close();
        return selectedImage;
    }
    
    // sub method for decodeBitmapFromFile and decodeBitmapFromUri
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles while both halved sides still exceed the target. Example: 4000x3000 with
            // 512x512 gives 2, then 4, then stops since 2000/4 = 500 is not above 512; the decode
            // is 1000x750.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    /**
     * decodeFile returns null for a path it cannot decode, such as a directory or missing file. On
     * OutOfMemoryError it retries with the same bounds-then-sample approach as
     * decodeBitmapFromUri.
     */
    private Bitmap decodeBitmapFromFile(String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }
}
