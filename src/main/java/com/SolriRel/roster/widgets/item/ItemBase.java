/*
 * Abstract base for setting rows. The constructor reads styled attributes and loads the stored
 * value from shared preferences, then has the subclass inflate its layout through onCreateLayout.
 * It then binds the title and description views and sends clicks to the subclass's onItemClick.
 * New values arrive through onUpdateDescription or updateDescription. When mIsUpdateApi is set and
 * the value differs, these keep the new value and raise the pref_flag_sync_data flag before the
 * text is redrawn. Subclasses supply the layout, how a value is drawn and how a stored value
 * becomes display text.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.SolriRel.roster.R;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.interfaces.ItemSettingInterface;

import org.holoeverywhere.widget.RelativeLayout;
import org.holoeverywhere.widget.TextView;

public abstract class ItemBase extends RelativeLayout implements
		ItemSettingInterface.ItemSettingListenner {

	protected TextView mTvTitle;
	protected TextView mTvDescription;
	protected ItemSettingInterface.OnInitDialog onInitDialog;

	protected String TAG;
	protected String mDefault;
	protected String[] arrTitle;
	protected String mValue;
	protected Context mContext;
	protected TypedArray mTypedAttrs;
	protected boolean mIsUpdateApi;

	public ItemBase(Context context) {
		super(context);
	}

	public ItemBase(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mIsUpdateApi = false;
		mTypedAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.ItemSetting);
		arrTitle = getContext().getResources().getStringArray(
				R.array.pref_setting_privacy_choice_title);

		// ItemSetting attribute 0 is the preference key that getTagItem returns, attribute 1 is
		// the title and attribute 2 is the default value.
		TAG = mTypedAttrs.getString(0);
		mDefault = mTypedAttrs.getString(2);
		String mTextTitle = mTypedAttrs.getString(1);
		mValue = StorageUtils.getStringFromSharedPref(getContext(), TAG,
				mDefault);

		// Writing back the value just read saves the attribute default on first use, so later
		// reads that use another default, such as the empty one in updateDescription, find it.
		if (!TextUtils.isEmpty(mValue)) {
			StorageUtils.writeStringToSharedPref(mContext, TAG, mValue);
		}

		// onCreateLayout has to run before the findViewById calls because the subclass layout
		// supplies both text views. The subclass's field initializers have not run yet at this
		// point.
		onCreateLayout();

		mTvTitle = (TextView) findViewById(R.id.txt_setting_title);
		mTvDescription = (TextView) findViewById(R.id.txt_setting_description);
		mTvTitle.setText(mTextTitle);
		// This first draw runs while mIsUpdateApi is still false, so building the row never raises
		// the sync flag.
		onUpdateDescription(mValue, getRootView());
		setOnClickListener(onClickListener);
	}

	/**
	 * Passes each click on the row to the subclass's onItemClick, with this item as the listener
	 * that receives the new value.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onItemClick(ItemBase.this, v);
		}
	};

	public String getTagItem() {
		return this.TAG;
	}

	public abstract void onCreateLayout();

	// ========= Update after click =========
	@Override
	public void onUpdateDescription(String data, View v) {
		Log.d("equal", mValue + "|" + data);

		// mValue is replaced only while mIsUpdateApi is true; otherwise it keeps the value read in
		// the constructor. data must not be null here when mIsUpdateApi is true.
		if(mIsUpdateApi && !data.equals(mValue)){
			// Flag data for sync
			StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_data", true);
			mValue = data;
		}
		onCustomUpdateUi(data, v);
	}

	public abstract void onCustomUpdateUi(String data, View v);

	/**
	 * true enables the row and uses the privacy description color; false disables it and uses the
	 * navigation color.
	 */
	public void setEnabledItem(Boolean isDisable) {
		this.setEnabled(isDisable);
		if (isDisable) {
			mTvDescription.setTextColor(this.getResources().getColor(
					R.color.description_setting_privacy));
		} else {
			mTvDescription.setTextColor(this.getResources().getColor(
					R.color.description_setting_navigation));
		}
	}

	/**
	 * Linear search with String.equals, so an entry that is a CharSequence but not a String never
	 * matches. Returns -1 when value is absent; value must not be null.
	 */
	public int indexOfValue(String value, CharSequence[] values) {
		int os = values.length;
		for (int i = 0; i < os; i++) {
			if (value.equals(values[i]))
				return i;
		}
		return -1;
	}

	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	public void setDescription(String description) {
		mTvDescription.setText(description);
	}

	// Update description on screen
	public void updateDescription(String description) {
		// Reading with an empty default means an unset key compares as "" against mValue.
		String newValue = StorageUtils.getStringFromSharedPref(mContext, this.TAG , "");

			if(mIsUpdateApi && mValue != null && !newValue.equals(mValue) ){
				// Flag data for sync
				Log.d("change setting api" , this.TAG +mValue + "|" + newValue);
				mValue = newValue;
				StorageUtils.writeBoolenToSharedPref(mContext, "pref_flag_sync_data", true);
			}
			mTvDescription.setText(description);
	}

	// Update description base on TAG (only uses for reload setting)
	public void reloadDescription() {
		// Redraws from the stored value through the subclass's getValueFromSharePref and leaves
		// mValue and the sync flag untouched.
		String newValue = StorageUtils.getStringFromSharedPref(mContext,
				this.TAG, "");
		this.setDescription(getValueFromSharePref(newValue));
	}

	abstract public String getValueFromSharePref(String value);

	public void setOnInitDialogListener(ItemSettingInterface.OnInitDialog onInitDialog) {
		this.onInitDialog = onInitDialog;
	}

	public ItemSettingInterface.OnInitDialog getOnInitDialogListener() {
		return this.onInitDialog;
	}

	/* Dialog title, falling back to the item title */
	public String getDefaultTitle() {
		String titleDialog = mTypedAttrs.getString(8);
		if(TextUtils.isEmpty(titleDialog)){
			titleDialog = mTypedAttrs.getString(1);
		}
		return titleDialog;
	}

	public boolean isIsUpdateApi() {
		return mIsUpdateApi;
	}

	public void setIsUpdateApi(boolean isUpdateApi) {
		this.mIsUpdateApi = isUpdateApi;
	}
}
