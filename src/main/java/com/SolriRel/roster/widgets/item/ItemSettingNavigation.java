/*
 * A settings row that only displays a title and description from styled attributes and exposes its
 * key; it stores no value and opens no dialog. The two-argument constructor does all the setup.
 * The one-argument constructor inflates nothing, so getTagItem returns null for rows built that
 * way.
 */
package com.SolriRel.roster.widgets.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.SolriRel.roster.R;

import org.holoeverywhere.widget.RelativeLayout;
import org.holoeverywhere.widget.TextView;

/*
 * A ItemSettingNavigation
 */
public class ItemSettingNavigation extends RelativeLayout {

    private String TAG;

    public ItemSettingNavigation(final Context context) {
        super(context);
    }

    public ItemSettingNavigation(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray mTypedAttrs =
            context.obtainStyledAttributes(attrs, R.styleable.ItemSetting);

        inflate(getContext(), R.layout.item_setting_navigation, this);

        final TextView simpleTextTitle = (TextView)findViewById(R.id.txt_setting_title);
        final TextView simpleTextDescription =
            (TextView)findViewById(R.id.txt_setting_description);

        // Attribute 0 is the row's key, attribute 1 its title and attribute 7 its description.
        TAG = mTypedAttrs.getString(0);
        simpleTextTitle.setText(mTypedAttrs.getString(1));
        simpleTextDescription.setText(mTypedAttrs.getString(7));
        // The TypedArray is recycled once its strings are copied out, so it must not be read
        // afterwards.
        mTypedAttrs.recycle();

    }

    public String getTagItem() {
        return TAG;
    }

}
