/*
 * A background task that saves one image or stylesheet, given as the first argument, into the
 * app's external html folder. For airline code 167, the argument is a full URL fetched through
 * Jsoup with the session cookies and saved under its last path segment, replacing any existing
 * file. For other codes, the argument is a path appended to the portal URL, saved under the same
 * relative path, skipped if the file already exists, and fetched with the cookies sent as a Cookie
 * header. Both paths first check that the target stays inside the html folder. Errors are printed
 * and the task returns nothing either way.
 */
package com.SolriRel.roster.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Downloads an image or stylesheet from a URL
 */
public class DownloadImgCssTask extends AsyncTask<String, Void, Void> {

    private Context mContext;
    private String urlPortal = "";
    /**
     * Used on both download paths, so a null map makes the download fail inside the catch-all
     * handler.
     */
    private Map<String, String> cookies;
    private String mCodeAirline;

    /*
     * For this airline each file is requested with the session cookies
     * through Jsoup, using the link as a full URL
     */
    private static final String TNT_AIRLINE = "167";


    public DownloadImgCssTask(Context context, String urlPortal, Map<String, String> cookies, String arifileCode) {
        this.urlPortal = urlPortal;
        this.mContext = context;
        this.cookies = cookies;
        this.mCodeAirline = arifileCode;
    }

    /**
     * Each entry is added as name=value, separated by "; ". Entries a=1 and b=2
     * give "a=1; b=2".
     */
    private String getCookies(Map<String, String> cookies) {
        // An empty map gives an empty string, which is still sent as the header value.
        String cookieCurrent = "";
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (!cookieCurrent.isEmpty()) {
                cookieCurrent += "; ";
            }
            cookieCurrent += entry.getKey() + "=" + entry.getValue();
        }
        return cookieCurrent;
    }

    private boolean isInsideHtmlFolder(String path) throws IOException {
        // Canonical paths resolve ".." and links, so a target like "html/../x.css" falls outside;
        // requiring the base plus a separator also rejects a sibling folder whose name merely
        // starts with "html".
        String base = new File(mContext.getExternalFilesDir(null) + "/html/").getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    @Override
    protected Void doInBackground(String... linkImg) {
        try {
            if (this.mCodeAirline.equals(TNT_AIRLINE)) {
                Connection.Response resultImageResponse = Jsoup.connect(linkImg[0]).cookies(cookies)
                        .timeout(30000).ignoreContentType(true).execute();

                // The name keeps its leading slash, e.g. ".../img/logo.png" gives "/logo.png", and
                // the doubled slash in the joined path is removed by canonicalisation.
                String name = linkImg[0].substring(linkImg[0].lastIndexOf("/"));
                String filePath = mContext.getExternalFilesDir(null) + "/html/" + name;
                if (!isInsideHtmlFolder(filePath)) {
                    return null;
                }
                // The whole body is written in one call and overwrites an existing file of the
                // same name.
                FileOutputStream out = new FileOutputStream(new File(filePath));
                try {
                    out.write(resultImageResponse.bodyAsBytes());
                } finally {
                    out.close();
                }
            } else {
                URL imageUrl = new URL(urlPortal + linkImg[0]);
                String urlOutput = mContext.getExternalFilesDir(null) + "/html/"
                        + linkImg[0];
                if (!isInsideHtmlFolder(urlOutput)) {
                    return null;
                }
                File checkFileExist = new File(urlOutput);
                // An existing file is kept, so a resource referenced many times is downloaded
                // once.
                if (!checkFileExist.exists()) {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    if (cookies.entrySet() != null) {
                        conn.setRequestProperty("Cookie", getCookies(cookies));
                    }
                    try {
                        InputStream inputStream = conn.getInputStream();
                        try {
                            OutputStream outputStream = new FileOutputStream(urlOutput);
                            try {
                                // Copies in 1024-byte chunks until read returns -1.
                                byte[] bytes = new byte[1024];
                                int read;
                                while ((read = inputStream.read(bytes)) != -1) {
                                    outputStream.write(bytes, 0, read);
                                }
                            } finally {
                                // The nested finally blocks close the output, then the input, then
                                // disconnect, each even if an earlier step throws.
                                outputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
