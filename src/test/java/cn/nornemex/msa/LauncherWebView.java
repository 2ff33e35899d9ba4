package cn.nornemex.msa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The start's web views (MSALauncher only; tests keep Robolectric's web view, which shows
 * nothing). The page the app hands over as data (loadDataWithBaseURL: law bodies, notices, duty
 * and fax texts) is shown as the text of its HTML on white, and a drag scrolls it; no script runs
 * and no address is fetched.
 */
@Implements(WebView.class)
public class LauncherWebView extends ShadowWebView {
    private float scroll;
    private float lastY;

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
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (getLastLoadDataWithBaseURL() == null) {
            return;
        }
        Spanned text = Html.fromHtml(getLastLoadDataWithBaseURL().data, Html.FROM_HTML_MODE_LEGACY);
        float density = realView.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * density);
        StaticLayout page = StaticLayout.Builder.obtain(text, 0, text.length(), paint,
                Math.max(1, realView.getWidth() - 2 * pad)).build();
        scroll = Math.max(0, Math.min(scroll, page.getHeight() + 2 * pad - realView.getHeight()));
        canvas.save();
        canvas.translate(pad, pad - scroll);
        page.draw(canvas);
        canvas.restore();
    }

    @Implementation(methodName = "onTouchEvent")
    protected boolean scrollOnTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scroll += lastY - event.getY();
            realView.invalidate();
        }
        lastY = event.getY();
        return true;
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
