/*
 * Shows HTML files saved under the app's external "html" folder in a swipeable pager, one page per
 * file, and lets the user step between them, print or email the current file, and delete one file
 * or all of them. prepareData lists and sorts the files, builds the adapter over a copy of the
 * list and opens on the last page. The page indicator forwards each page change to onPageSelected,
 * which updates the selected file name, the date menu title and the arrow items. The files array,
 * the adapter list and mNumberPager must describe the same pages, so each delete path rebuilds or
 * resets all three.
 */
package com.SolriRel.roster.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolriRel.roster.R;
import com.SolriRel.roster.activity.RosterCodeActivity;
import com.SolriRel.roster.adapters.HtmlViewPagerAdapter;
import com.SolriRel.roster.common.utils.LicenseUtils;
import com.SolriRel.roster.common.utils.StorageUtils;
import com.SolriRel.roster.common.utils.ViewUtils;
import com.SolriRel.roster.tasks.PrintEmail;
import com.SolriRel.roster.widgets.AlertDialog;
import com.SolriRel.roster.widgets.HtmlViewPager;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class HtmlViewFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener {
    private ActionBar mActionBar;
    private HtmlViewPagerAdapter mAdapter;
    private HtmlViewPager mPager;
    private UnderlinePageIndicator mIndicator;
    private Activity mActivity;
    private MenuItem mItemNext;
    private MenuItem mItemPrev;
    private MenuItem mItemDate;
    private MenuItem mPrintHtml, mEmailHtml, mDeleteAllHtml, mDeleteHtml;
    /**
     * Name, not path, of the file on the current page; deleteHtml matches on it and the date title
     * is cut from it.
     */
    private String mSelectedHtml;
    /**
     * Static, so shared by every instance; onPageSelected sets it to the page index only when that
     * page is not the last one.
     */
    public static int mLastViewHtml;
    private TextView mTvEmpty;
    private WebView webView;
    /**
     * Sorted array of the shown files, indexed by pager position for email and print; null when
     * the folder is missing or after deleting all.
     */
    private File[] files;
    private PrintEmail mPrintEmail;
    /**
     * Page count: 0 means nothing is loaded, and it bounds the next arrow.
     */
    private int mNumberPager = 0;

    public HtmlViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the app is otherwise locked to portrait, this screen lets the sensor rotate it;
        // onDestroy locks it back.
        if (getActivity().getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        View view = inflater.inflate(R.layout.fragment_html_view);
        mActivity = getSupportActivity();
        mActionBar = getSupportActionBar();
        mPager = (HtmlViewPager) view.findViewById(R.id.pager);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mIndicator = (UnderlinePageIndicator) view
                .findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(this);
        // Must run after the views are found, since it toggles mTvEmpty and mPager and attaches
        // the indicator to the pager.
        prepareData(mActivity);
        mIndicator.setFades(false);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getMenuInflater().inflate(R.menu.list_html, menu);
        mItemNext = menu.findItem(R.id.action_next);
        mItemPrev = menu.findItem(R.id.action_prev);
        mItemDate = menu.findItem(R.id.action_show_date);
        mPrintHtml = menu.findItem(R.id.print_html);
        mEmailHtml = menu.findItem(R.id.email_html);
        mDeleteAllHtml = menu.findItem(R.id.delete_all_html);
        mDeleteHtml = menu.findItem(R.id.delete_this_html);
        mItemPrev.setEnabled(false);
        // With no pages both arrows are hidden; with one page prev stays disabled; with two or
        // more prev is enabled, because the pager opens on the last page, which always has a
        // previous one.
        if (mNumberPager <= 0) {
            mItemNext.setVisible(false);
            mItemPrev.setVisible(false);
        } else if (mNumberPager == 1) {
            mItemPrev.setEnabled(false);
        } else {
            mItemPrev.setEnabled(true);
        }
        // The pager starts on the last file, so there is never a next page at first.
        mItemNext.setEnabled(false);
        // Builds the title from characters 6–7, a slash, then characters 4–5 of the name, e.g.
        // "abcd1234.html" gives "34/12"; unlike onPageSelected it does not check the length, so it
        // expects names of at least 8 characters.
        if (!TextUtils.isEmpty(mSelectedHtml)) {
            mItemDate.setTitle(mSelectedHtml.substring(6, 8) + "/"
                    + mSelectedHtml.substring(4, 6));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        AlertDialog alertDialog = new AlertDialog(mActivity);
        // Enablement is set here on each item selection rather than when the menu is built; with
        // no adapter the delete, email and print items are greyed out.
        if (mAdapter == null) {
            ViewUtils.setEnableMenuItem(mDeleteHtml, false);
            ViewUtils.setEnableMenuItem(mDeleteAllHtml, false);
            ViewUtils.setEnableMenuItem(mEmailHtml, false);
            ViewUtils.setEnableMenuItem(mPrintHtml, false);
        } else {
            ViewUtils.setEnableMenuItem(mDeleteHtml, true);
            ViewUtils.setEnableMenuItem(mDeleteAllHtml, true);
            ViewUtils.setEnableMenuItem(mEmailHtml, true);
            ViewUtils.setEnableMenuItem(mPrintHtml, true);
        }

        switch (item.getItemId()) {
            case R.id.action_overflow:
                showPopupOverflow(R.id.action_overflow);
                break;
            case R.id.action_prev:
                prevHtml();
                break;
            case R.id.action_next:
                nextHtml();
                break;
            case R.id.action_show_date:
                break;
            case R.id.delete_this_html:
                // Without a valid license deleting is refused with a warning; otherwise a confirm
                // dialog runs the delete through the listener it is given.
                if (!LicenseUtils.checkLicense(mActivity)) {
                    new AlertDialog(getSupportActivity()).createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
                } else {
                    alertDialog.createConfirmDialog(R.string.message,
                            R.string.delete_html, deleteOneHtml()).show();
                }
                break;
            case R.id.delete_all_html:
                if (!LicenseUtils.checkLicense(mActivity)) {
                    new AlertDialog(getSupportActivity()).createDialog(R.string.title_warning, R.string.canot_delete_in_demomode).show();
                } else {
                    alertDialog.createConfirmDialog(R.string.delete_html,
                            R.string.delete_all_html, deleteAll()).show();
                }
                break;
            case R.id.email_html:
                // Guards the array index below: with no files there is nothing to email.
                if (files == null || files.length == 0) {
                    return true;
                }
                mPrintEmail = new PrintEmail(mActivity);
                // files is kept in step with the pager by prepareData and deleteHtml, so the
                // current index picks the file that is shown.
                mPrintEmail.printEmailHtml(files[mPager.getCurrentItem()]);
                break;
            case R.id.print_html:
                // When no page holds focus, findViewById on the pager returns the first matching
                // WebView among its children, which may belong to another page.
                if (mPager.getFocusedChild() == null) {
                    webView = (WebView) mPager.findViewById(R.id.wv_content);
                } else {
                    webView = (WebView) mPager.getFocusedChild().findViewById(
                            R.id.wv_content);
                }

                if (webView != null) {
                    mPrintEmail = new PrintEmail(mActivity);
                    mPrintEmail.printHtml(webView, files[mPager.getCurrentItem()]);

                }
                break;
            case R.id.roster_code:
                Intent i = new Intent(getSupportActivity(), RosterCodeActivity.class);
                startActivity(i);
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * The index is ignored; each call only replaces the action bar icon with a transparent
     * drawable.
     */
    private void setTitle(int i) {
        mActionBar.setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
    }

    private void prevHtml() {
        int position = mPager.getCurrentItem();
        if (position > 0) mPager.setCurrentItem(position - 1);
    }

    private void nextHtml() {
        int postion = mPager.getCurrentItem();
        // mNumberPager is the file count taken when the data was loaded, and after each delete.
        if (postion < mNumberPager - 1) mPager.setCurrentItem(postion + 1);
    }

    /**
     * Returns the listener handed to the confirm dialog, so the folder is wiped only from inside
     * the dialog's click.
     */
    private DialogInterface.OnClickListener deleteAll() {
        DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteAllHtml();

            }
        };
        return list;
    }

    /**
     * Same pattern as deleteAll: the single delete runs only from the confirm dialog's click.
     */
    private DialogInterface.OnClickListener deleteOneHtml() {
        DialogInterface.OnClickListener list = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteHtml();
            }
        };
        return list;
    }

    /**
     * Delete html file in disk and current adapter
     */
    private void deleteHtml() {
        // The catch only logs a NullPointerException, e.g. when mAdapter is null because no files
        // were loaded, leaving the screen unchanged.
        try {
            if (mAdapter.getHtmls() != null) {
                Iterator<File> iterator = mAdapter.getHtmls().iterator();
                while (iterator.hasNext()) {
                    File f = iterator.next();
                    String html = f.getName();
                    // Only the first file with the selected name is removed, both from disk and
                    // from the list; the toast below is shown even if nothing matched.
                    if (mSelectedHtml.equals(html)) {
                        f.delete();
                        iterator.remove();
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                mIndicator.notifyDataSetChanged();
                StorageUtils.deleteFileInternal(mActivity, "/html/" + mSelectedHtml);
                // The pages left are what email, print, the arrows and the date go by
                files = mAdapter.getHtmls().toArray(new File[0]);
                mNumberPager = files.length;
                // Re-running onPageSelected for the page now shown refreshes mSelectedHtml, the
                // date title and the arrows; with no pages left the list is empty and get would
                // throw, hence the check.
                if (mNumberPager > 0) {
                    onPageSelected(mPager.getCurrentItem());
                }
                Toast.makeText(mActivity, R.string.html_this_deleted,
                        Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException el) {
            el.printStackTrace();
        }

    }

    private void deleteAllHtml() {
        // Puts the screen into the same empty state prepareData uses: the empty text is shown and
        // the pager hidden.
        mTvEmpty.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.GONE);
        mActionBar.setTitle(R.string.title_fragment_html_view);
        StorageUtils.deleteFolderRecursive(new File(mActivity.getExternalFilesDir(null),
                "/html"));
        Toast.makeText(mActivity, R.string.html_all_deleted, Toast.LENGTH_SHORT)
                .show();
        // Resetting files and the count with the folder makes email return early and keeps the
        // next arrow bounded at zero.
        files = null;
        mNumberPager = 0;
        // The adapter list is cleared in place so the pager redraws with no pages.
        if (mAdapter != null) {
            mAdapter.getHtmls().clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void prepareData(Activity activity) {
        File file = new File(getSupportActivity().getExternalFilesDir(null)
                + "/html");
        // The match ignores case, so "A.HTML" and "b.htm" are both kept; listFiles returns null
        // when the folder does not exist, which the check below treats like an empty folder.
        files = file.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String fileName = pathname.getName().toLowerCase();
                return fileName.endsWith(".html") || fileName.endsWith(".htm");
            }

        });
        // In the empty case mAdapter stays null, which onOptionsItemSelected uses to disable the
        // file actions.
        if (files == null || files.length == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mNumberPager = 0;
            return;
        }
        mTvEmpty.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        // File ordering compares path names, so pages run in name order and the last page holds
        // the last name.
        Arrays.sort(files);
        mNumberPager = files.length;
        // The adapter gets its own ArrayList so deletes can remove from it, while files is rebuilt
        // from it afterwards.
        mAdapter = new HtmlViewPagerAdapter(activity, getChildFragmentManager(), new ArrayList<File>(Arrays.asList(files)));
        setTitle(0);
        mPager.setAdapter(mAdapter);
        mPager.setSelected(true);
        // The last name in sorted order is the one selected and shown first.
        mSelectedHtml = mAdapter.getHtmls().get(files.length - 1).getName();
        mPager.setCurrentItem(files.length - 1);
        mIndicator.setViewPager(mPager);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int positionPager) {
        setTitle(positionPager);
        if (mAdapter != null) {
            mSelectedHtml = mAdapter.getHtmls().get(positionPager).getName();
            // Cuts positions 4–8 only when the name is longer than 8 characters and the menu has
            // been built.
            if (!TextUtils.isEmpty(mSelectedHtml) && mSelectedHtml.length()>8 && mItemDate!= null) {
                mItemDate.setTitle(mSelectedHtml.substring(6, 8) + "/"
                        + mSelectedHtml.substring(4, 6));
            }
        }
        if (mItemPrev != null) {
            mItemPrev.setEnabled(positionPager > 0);
        }
        if (mItemNext != null) {
            // On the last page next is disabled and mLastViewHtml is left as it was; on any
            // earlier page next is enabled and the index is recorded. With 3 pages, selecting 1
            // enables next and stores 1, while selecting 2 disables next.
            if (positionPager == mNumberPager - 1) {
                mItemNext.setEnabled(false);
            } else if (positionPager < mNumberPager - 1) {
                mItemNext.setEnabled(true);
                mLastViewHtml = positionPager;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the portrait lock released in onCreateView.
        if (getActivity().getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
