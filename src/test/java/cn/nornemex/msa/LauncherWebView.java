package cn.nornemex.msa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start's web views (MSALauncher only; tests keep Robolectric's web view, which shows
 * nothing). A page is shown as the text of its HTML on white (a table row a line, its cells apart),
 * and a drag scrolls it: the page the app hands over as data (loadDataWithBaseURL: law bodies,
 * notices, duty and fax texts, the OA flow chart) and, as on a phone, the page of an http address
 * (loadUrl: news pages, the picture-news focus page), fetched off the main thread; when it is
 * there (an address that gives no page shows an empty one) the app's WebChromeClient hears
 * progress 100 and its WebViewClient onPageFinished. A tap on a link's text hands the link's
 * address, resolved against the page's, to the WebViewClient's shouldOverrideUrlLoading; without a
 * client, or when it returns false, the web view loads the address itself. No script runs.
 */
@Implements(WebView.class)
public class LauncherWebView extends ShadowWebView {
    private Spanned text;
    private String address;
    private StaticLayout layout;
    private float scroll;
    private float lastY;
    private float downX;
    private float downY;

    @Implementation
    protected void onAttachedToWindow() {
        realView.setWillNotDraw(false);
    }

    /** It takes the room its layout gives it, as a page does. */
    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        reflector(PlainView.class, realView).onMeasure(widthSpec, heightSpec);
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(PlainView.class, realView).setFrame(left, top, right, bottom);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        show(baseUrl, data);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url == null || !url.matches("(?i)https?://.*")) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String page = fetch(url);
            main.post(() -> {
                show(url, page);
                if (getWebChromeClient() != null) {
                    getWebChromeClient().onProgressChanged((WebView) realView, 100);
                }
                if (getWebViewClient() != null) {
                    getWebViewClient().onPageFinished((WebView) realView, url);
                }
            });
        }).start();
    }

    /** The page at an address, read in the charset its reply names (UTF-8 if none); "" if none. */
    private static String fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                String type = String.valueOf(conn.getContentType());
                int at = type.toLowerCase().indexOf("charset=");
                return new String(in.readAllBytes(), at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).trim()));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    private void show(String url, String page) {
        address = url;
        // what a page shows: no script, style or title; a table row a line, its cells apart
        text = page == null ? null : Html.fromHtml(page
                .replaceAll("(?is)<(script|style|title)\\b.*?</\\1\\s*>", "")
                .replaceAll("(?i)</tr\\s*>", "<br>").replaceAll("(?i)</t[dh]\\s*>", " "), Html.FROM_HTML_MODE_LEGACY);
        scroll = 0;
        realView.invalidate();
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        layout = null;
        if (text == null) {
            return;
        }
        float density = realView.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * density);
        paint.linkColor = Color.BLUE;
        StaticLayout page = StaticLayout.Builder.obtain(text, 0, text.length(), paint,
                Math.max(1, realView.getWidth() - 2 * pad)).build();
        scroll = Math.max(0, Math.min(scroll, page.getHeight() + 2 * pad - realView.getHeight()));
        canvas.save();
        canvas.translate(pad, pad - scroll);
        page.draw(canvas);
        canvas.restore();
        layout = page;
    }

    @Implementation(methodName = "onTouchEvent")
    protected boolean scrollOnTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scroll += lastY - event.getY();
            realView.invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(realView.getContext()).getScaledTouchSlop()) {
            tap(event.getX(), event.getY());
        }
        lastY = event.getY();
        return true;
    }

    /** A tap on a link's text follows the link, as the phone's web view does. */
    private void tap(float x, float y) {
        if (layout == null) {
            return;
        }
        float pad = (int) (8 * realView.getResources().getDisplayMetrics().density);
        int line = layout.getLineForVertical((int) (y - pad + scroll));
        if (x - pad < layout.getLineLeft(line) || x - pad > layout.getLineRight(line)) {
            return;
        }
        int offset = layout.getOffsetForHorizontal(line, x - pad);
        URLSpan[] links = ((Spanned) layout.getText()).getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return;
        }
        String url;
        try {
            url = new URL(new URL(address), links[0].getURL()).toString();
        } catch (MalformedURLException e) {
            url = links[0].getURL();
        }
        WebView view = (WebView) realView;
        if (getWebViewClient() == null || !getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
        }
    }

    /** View's own measuring and framing, which the web view hands to its engine. */
    @ForType(View.class)
    interface PlainView {
        @Direct
        void onMeasure(int widthSpec, int heightSpec);

        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
