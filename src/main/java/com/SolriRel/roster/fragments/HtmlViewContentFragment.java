/*
 * Loads an HTML file from the app's external files folder into a WebView with zoom controls and
 * JavaScript enabled. The file name comes from the arguments bundle under KEY_HTML, so the
 * fragment is built through newInstance with that key set. The bitmap accessors only store and
 * return a value.
 */
package com.SolriRel.roster.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.SolriRel.roster.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;

public class HtmlViewContentFragment extends Fragment {

    private TextView mTvEmpty;
    private WebView mWvContent;

    private String mFileName;

    public static final String KEY_HTML = "roster.listviewcontentfragment.key.HTML";

    private WebSettings webSettings;

    private Bitmap bmp;

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public static HtmlViewContentFragment newInstance(Bundle arguments){
        HtmlViewContentFragment f = new HtmlViewContentFragment();
        f.setArguments(arguments);

        return f;
    }

    public View getWebviewContent(){
        return mWvContent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html_view_content);
        Activity activity = this.getSupportActivity();


        if(getArguments() != null){
            mFileName = getArguments().getString(KEY_HTML);
        }

        mWvContent = (WebView) view.findViewById(R.id.wv_content);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mWvContent.getSettings().setBuiltInZoomControls(true);
        mWvContent.getSettings().setJavaScriptEnabled(true);

        prepareHtmlData(activity, mFileName);

        return view;
    }

    /**
     * Builds a file URL under the html subfolder of getExternalFilesDir(null). For example, a path
     * of "guide.html" loads .../files/html/guide.html.
     */
    private void prepareHtmlData(Context context, String path) {
        String html = "file:///" + context.getExternalFilesDir(null) + "/html/" + path;

        mWvContent.loadUrl(html);
    }
}
