package com.SolriRel.roster.tasks.WebRequestTask;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The test plays the browser of a WebView, which Robolectric does not have: each page the app
 * loads is fetched from the stand-in portals (cookies kept, redirects and a page's refresh
 * followed), its WebViewClient callbacks are called, "javascript:window.X.method(...document
 * HTML...)" hands the page's HTML to the app's JavaScript interface, and the app's login scripts
 * (javascrip/*.js) are run in the only form they are written in: statements that set a field's
 * value (a string literal), click an element or submit a form, found by id, name or form index.
 * Tests that use it run with @Config(shadows = Browser.Recorder.class).
 */
public final class Browser {
    private static final Deque<Object[]> LOADS = new ArrayDeque<Object[]>();

    /** Records what the app asks the WebView to load, in order (loadUrl(url) comes here too). */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        private String mShown;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            LOADS.add(new Object[] {url, headers, null});
            if (!url.startsWith("javascript:")) {
                mShown = url;
            }
        }

        /** The page shown, as in a WebView: a javascript: URL runs in it and does not replace it. */
        @Implementation
        protected String getUrl() {
            return mShown;
        }

        @Override
        public void pushEntryToHistory(String url) {
            super.pushEntryToHistory(url);
            mShown = url;
        }

        @Implementation
        protected void postUrl(String url, byte[] body) {
            super.loadUrl(url, null);
            LOADS.add(new Object[] {url, null, body});
        }
    }

    private final WebView mView;
    private final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private Document mPage;
    private String mUrl;

    public Browser(WebView view) {
        this(view, true);
    }

    private Browser(WebView view, boolean fresh) {
        mView = view;
        if (fresh) {
            LOADS.clear();
        }
    }

    /** Forgets the loads recorded so far, before a screen starts whose WebView loads as it starts. */
    public static void forget() {
        LOADS.clear();
    }

    /** The browser of such a screen's WebView: it carries out the loads recorded since forget() too. */
    public static Browser attach(WebView view) {
        return new Browser(view, false);
    }

    /** The page shown. */
    public Document page() {
        return mPage;
    }

    /** Carries out the loads that the app asked for so far; true when there was one. */
    public boolean step() {
        Object[] load = LOADS.poll();
        if (load == null) {
            return false;
        }
        String url = (String) load[0];
        try {
            if (url.isEmpty()) {
                // a WebView loads nothing for an empty URL
            } else if (url.startsWith("javascript:")) {
                script(url.substring("javascript:".length()));
            } else {
                @SuppressWarnings("unchecked")
                Map<String, String> headers = (Map<String, String>) load[1];
                open(url, (byte[]) load[2], headers);
            }
        } catch (IOException e) {
            throw new IllegalStateException(url, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private void open(String url, byte[] body, Map<String, String> headers) throws IOException {
        if (new URL(url).getPath().isEmpty() && new URL(url).getQuery() == null) {
            url += "/";
        }
        for (int hop = 0; hop < 10; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            URI uri = URI.create(url.replace(" ", "%20"));
            for (Map.Entry<String, List<String>> cookie : mCookies.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                if (!cookie.getValue().isEmpty()) {
                    connection.setRequestProperty(cookie.getKey(), String.join("; ", cookie.getValue()));
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            mCookies.put(uri, connection.getHeaderFields());
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                url = new URL(new URL(url), location).toString();
                body = null;
                continue;
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                read.write(buffer, 0, n);
            }
            mUrl = url;
            mPage = Jsoup.parse(new String(read.toByteArray(), StandardCharsets.UTF_8), url);
            // the page's HTML keeps attribute values as a browser's innerHTML does (disabled="disabled")
            mPage.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
            shadowOf(mView).pushEntryToHistory(url);
            WebViewClient client = shadowOf(mView).getWebViewClient();
            if (client != null) {
                client.onPageStarted(mView, url, null);
                client.onPageFinished(mView, url);
            }
            // a page that moves on by itself does so after what the app asked for on its finish
            for (Element refresh : mPage.select("meta[http-equiv=refresh][content~=(?i)url=]")) {
                String content = refresh.attr("content");
                LOADS.add(new Object[] {new URL(new URL(url), content.substring(content.toLowerCase().indexOf("url=") + 4).trim()).toString(), null, null});
            }
            return;
        }
        throw new IOException("too many redirects: " + url);
    }

    private static final Pattern INTERFACE_CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*$", Pattern.DOTALL);
    private static final Pattern FIND = Pattern.compile(
            "document\\.(?:getElementById\\('([^']*)'\\)|getElementsByName\\('([^']*)'\\)\\[(\\d+)\\]|forms\\[(\\d+)\\])");

    private void script(String code) throws IOException {
        Matcher call = INTERFACE_CALL.matcher(code.trim());
        if (call.matches()) {
            Object target = shadowOf(mView).getJavascriptInterface(call.group(1));
            // the page's HTML, then any string literals
            String[] args = call.group(3).split(",");
            Object[] values = new Object[args.length];
            values[0] = "<html>" + mPage.select("html").first().html() + "</html>";
            for (int i = 1; i < args.length; i++) {
                values[i] = unquote(args[i].trim());
            }
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(call.group(2)) && method.getParameterTypes().length == args.length) {
                    try {
                        method.invoke(target, values);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(code, e.getCause());
                    }
                    return;
                }
            }
            throw new IllegalStateException("no method for " + code);
        }
        for (String statement : code.split(";")) {
            statement = statement.trim();
            Matcher find = FIND.matcher(statement);
            if (statement.isEmpty() || !find.find()) {
                continue;
            }
            Element element = find.group(1) != null ? mPage.getElementById(find.group(1))
                    : find.group(2) != null ? mPage.getElementsByAttributeValue("name", find.group(2)).get(Integer.parseInt(find.group(3)))
                    : mPage.select("form").get(Integer.parseInt(find.group(4)));
            if (element == null) {
                throw new IllegalStateException("no element for " + statement + " on " + mUrl);
            }
            String rest = statement.substring(find.end()).trim();
            if (rest.startsWith(".value")) {
                element.val(unquote(rest.substring(rest.indexOf('=') + 1).trim()));
            } else if (rest.startsWith(".click()")) {
                if ("a".equals(element.tagName())) {
                    open(element.absUrl("href"), null, null);
                } else {
                    submit(element.parents().select("form").first(), element);
                }
                return;
            } else if (rest.startsWith(".submit()") || rest.startsWith(".onchange()")) {
                submit("form".equals(element.tagName()) ? element : element.parents().select("form").first(), null);
                return;
            }
        }
    }

    private static final Pattern LITERAL = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The string a JavaScript string literal stands for; one that is not well formed stops the script, as it would. */
    private static String unquote(String value) {
        Matcher literal = LITERAL.matcher(value);
        if (literal.matches()) {
            return (literal.group(1) != null ? literal.group(1) : literal.group(2)).replaceAll("\\\\(.)", "$1");
        }
        if (value.startsWith("'") || value.startsWith("\"")) {
            throw new IllegalStateException("script syntax error at " + value);
        }
        return value;
    }

    /** Sends the form's fields (with the clicked button's) as the form says. */
    private void submit(Element form, Element button) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Element input : form.select("input, select, textarea")) {
            String type = input.attr("type");
            if (input.hasAttr("name") && !"submit".equals(type) && !"button".equals(type) && !"image".equals(type)
                    && (!"checkbox".equals(type) && !"radio".equals(type) || input.hasAttr("checked"))) {
                fields.put(input.attr("name"), input.val());
            }
        }
        if (button != null && button.hasAttr("name")) {
            fields.put(button.attr("name"), button.val());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        String action = form.hasAttr("action") ? form.absUrl("action") : mUrl;
        if ("get".equalsIgnoreCase(form.attr("method"))) {
            open(action + (action.contains("?") ? "&" : "?") + body, null, null);
        } else {
            open(action, body.toString().getBytes(StandardCharsets.UTF_8), null);
        }
    }
}
