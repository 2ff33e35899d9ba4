package cn.nornemex.msa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start's surfaces (MSALauncher only; tests keep Robolectric's holder, which gives no canvas).
 * As on the phone, a SurfaceView's surface is created before the first frame after the view is
 * laid out in its window (surfaceCreated, surfaceChanged), changes with the view's size and is
 * destroyed when the view leaves the window (surfaceDestroyed). While it exists, lockCanvas locks
 * it and gives a canvas the size of the view on a copy of the last frame, and unlockCanvasAndPost
 * keeps what was drawn as the surface's frame and unlocks it (another thread's lockCanvas waits
 * until then); the screen shows that frame at the view's place, as the phone shows the surface
 * through the view's hole in the window.
 */
@Implements(SurfaceView.class)
public class LauncherSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        realView.getViewTreeObserver().addOnPreDrawListener(holder);
        realView.addOnAttachStateChangeListener(holder);
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        Bitmap frame = holder.posted();
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }

    private class Holder extends FakeSurfaceHolder implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        private int width;
        private int height;
        private Bitmap posted;
        private Bitmap drawing;
        private final ReentrantLock locked = new ReentrantLock();

        @Override
        public boolean onPreDraw() {
            int w = realView.getWidth();
            int h = realView.getHeight();
            if (w > 0 && h > 0 && (w != width || h != height)) {
                boolean created = width > 0;
                synchronized (this) {
                    width = w;
                    height = h;
                }
                for (SurfaceHolder.Callback callback : getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    if (!created) {
                        callback.surfaceCreated(this);
                    }
                    callback.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
                }
            }
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            view.removeOnAttachStateChangeListener(this);
            if (width > 0) {
                for (SurfaceHolder.Callback callback : getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceDestroyed(this);
                }
            }
            synchronized (this) {
                width = 0;
                height = 0;
                posted = null;
            }
        }

        @Override
        public Canvas lockCanvas() {
            locked.lock();
            synchronized (this) {
                if (width == 0) {
                    locked.unlock();
                    return null;
                }
                drawing = posted != null && posted.getWidth() == width && posted.getHeight() == height
                        ? posted.copy(Bitmap.Config.ARGB_8888, true)
                        : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                return new Canvas(drawing);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (this) {
                posted = drawing;
            }
            locked.unlock();
        }

        synchronized Bitmap posted() {
            return posted;
        }
    }
}
