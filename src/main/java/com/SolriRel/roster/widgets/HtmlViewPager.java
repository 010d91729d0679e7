/*
 * Extends the support ViewPager to return the adapter object of the page at the current index,
 * which the base class keeps in private fields. getCurrentObject reads ViewPager's private mItems
 * list by reflection and takes the entry whose index equals getCurrentItem(). It then uses
 * findItemInfoClass to find the nested ItemInfo type and reads that entry's object field. A
 * reflection failure is logged and the method returns null.
 */
package com.SolriRel.roster.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HtmlViewPager extends ViewPager {

    private static final String TAG = HtmlViewPager.class.getSimpleName();

    public HtmlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlViewPager(Context context) {
        super(context);
    }

    public Object getCurrentObject() {
        Object object = null;
        try {
            Field f = ViewPager.class.getDeclaredField("mItems");
            f.setAccessible(true);

            ArrayList< Object > items = (ArrayList< Object >) f.get(this);

            // The bounds check returns null instead of throwing when the index falls outside the
            // list, for example index 3 when the list holds three entries.
            if (getCurrentItem() >= 0 && getCurrentItem() < items.size()) {
                Object obj = items.get(getCurrentItem());
                // If findItemInfoClass throws IllegalArgumentException, the catch below takes it,
                // so a missing ItemInfo type also ends in a null result.
                Class<?> cls = findItemInfoClass(ViewPager.class.getDeclaredClasses());

                f = cls.getDeclaredField("object");
                f.setAccessible(true);

                object = f.get(obj);
            }
        } catch (NoSuchFieldException e) {
            Log.e(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.toString());
        }
        return object;
    }

    private Class<?> findItemInfoClass(Class<?>[] classes) throws IllegalArgumentException {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].getSimpleName().equals("ItemInfo")) {
                return classes[i];
            }
        }
        throw new IllegalArgumentException("cannot find class ItemInfo");
    }
}
