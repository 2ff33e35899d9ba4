package cn.nornemex.msa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.nornemex.msa.util.BaseActivity;
import msaserver.MsaServer;

/**
 * The start: runs the app the way a user does, with Robolectric as a 480x800 phone. It starts the
 * back-end stand-in on loopback (stubs/server) with the server setting pointing at it, launches
 * MSAActivity (the login screen) and then every screen the app starts, as a phone would: results
 * go back to the screen that asked, the camera answers with a photo, the microphone records
 * (LauncherMicrophone), surfaces show what is drawn on them (LauncherSurface), the GPS status
 * calls work (LauncherGps), web views show their HTML's text (LauncherWebView) and the chart files
 * lie on the memory card. -Dstart.screen (with -Dstart.extras) opens a screen by name over the
 * login screen; -Dstart.debug=true turns the app's debug switch on.
 * Headless (the default) it writes the screen to msa-start.png; with -Dstart.interactive=true and
 * a display it opens a window that shows the screen and forwards mouse clicks and drags and typed
 * keys (Esc is the Back key; text without a key and Ctrl+V's clipboard go in as text). Not a test:
 * main() runs it through JUnitCore, the only published way into a Robolectric sandbox, and its name
 * keeps Surefire away.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {LauncherMicrophone.class, LauncherSurface.class, LauncherGps.class, LauncherWebView.class}, qualifiers = "w480dp-h800dp-mdpi")
public class MSALauncher {
    private static final boolean INTERACTIVE = Boolean.getBoolean("start.interactive");

    public static void main(String[] args) throws java.io.IOException {
        // the back-end stand-in on loopback, and the server setting pointing at it (unless the
        // setting already names one that runs alone)
        if (System.getProperty(MsaServer.SETTING, "").isEmpty()) {
            MsaServer.start();
        }
        System.out.println("start: back-end at " + System.getProperty(MsaServer.SETTING));
        if (INTERACTIVE) {
            // the runner sets java.awt.headless=true when it loads, and AWT reads it only once
            System.out.println("start: display " + (java.awt.GraphicsEnvironment.isHeadless() ? "none" : "found"));
        }
        Result r = new JUnitCore().run(MSALauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For a screen started for a result: hands its result to the screen that started it. */
    private final Map<Activity, Runnable> results = new HashMap<>();
    private String lastToast;
    private int toastCount;
    private long toastUntil;
    private long downTime;

    @Test
    public void start() throws Exception {
        // frames wait for the clock instead of moving it, so the app's clock can follow the real one
        ShadowChoreographer.setPaused(true);
        // the phone's clock shows the date and time, which the framework's widgets read
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // what the phone gives the app: the install-time permission and a device id
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d05e7b86");
        // the chart files on the memory card, where the chart screens read them
        try {
            File charts = new File("/mnt/sdcard/ucmap");
            charts.mkdirs();
            for (String name : app.getAssets().list("ucmap")) {
                try (InputStream in = app.getAssets().open("ucmap/" + name)) {
                    Files.copy(in, new File(charts, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            System.out.println("start: no chart files on the memory card: " + e);
        }

        // the app's own debug switch (船位监控 then opens the Baidu map screen)
        if (Boolean.getBoolean("start.debug")) {
            BaseActivity.global_debug = true;
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MSAActivity.class);
        stack.add(Robolectric.buildActivity(MSAActivity.class, launch).setup());
        run(SystemClock.uptimeMillis() + 100);
        // a screen by name over the login screen, as `am start` opens one: an intent action the
        // manifest registers, else a class name, with string extras key=value;...
        String screen = System.getProperty("start.screen", "");
        if (!screen.isEmpty()) {
            Intent intent = new Intent(screen);
            if (intent.resolveActivity(app.getPackageManager()) == null) {
                intent = new Intent().setClassName(app, screen);
            }
            for (String extra : System.getProperty("start.extras", "").split(";")) {
                int eq = extra.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
                }
            }
            open(intent, -1);
            run(SystemClock.uptimeMillis() + 100);
        }
        if (INTERACTIVE && !java.awt.GraphicsEnvironment.isHeadless()) {
            window();
            return;
        }
        run(SystemClock.uptimeMillis() + 900);
        String png = System.getProperty("start.png", "msa-start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            render().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + png + " showing " + top().getClass().getSimpleName());
    }

    /** Lets the app run up to its time `until`: messages, started screens, finished screens. */
    private void run(long until) {
        long now = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, until - now)));
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            open(next.intent, next.requestCode);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    c.pause().stop();
                }
                c.destroy();
                for (View w : windows()) {
                    if (owner(w) == c.get()) {
                        WindowManagerGlobal.getInstance().removeView(w, true);
                    }
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart();
                }
                Runnable result = results.remove(c.get());
                if (result != null) {
                    result.run();
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        if (stack.isEmpty()) {
            System.out.println("start: the last screen closed");
            System.exit(0);
        }
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            lastToast = ShadowToast.getTextOfLatestToast();
            toastUntil = System.currentTimeMillis() + 3000;
            System.out.println("start: toast " + lastToast);
        }
    }

    /**
     * Starts the screen an intent names, the way the phone does (a request code of 0 or more asks
     * for its result); the camera app takes a photo, other apps are only reported.
     */
    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls = null;
        ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
        // the named screen, or the one the manifest registers for the intent's action
        ComponentName component = intent.resolveActivity(previous.get().getPackageManager());
        try {
            if (component != null) {
                cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && requestCode >= 0) {
            // the camera app: without EXTRA_OUTPUT it gives a small picture in "data"
            System.out.println("start: the camera takes a photo");
            Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(70, 110, 150));
            previous.pause().stop().restart();
            shadowOf(previous.get()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            previous.resume();
            return;
        }
        if (cls == null) {
            System.out.println("start: no screen here for " + intent);
            return;
        }
        System.out.println("start: open " + cls.getSimpleName() + " " + intent.getExtras());
        previous.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        previous.stop();
        if (requestCode >= 0) {
            Activity parent = previous.get();
            ShadowActivity child = shadowOf(c.get());
            results.put(c.get(), () -> shadowOf(parent).receiveResult(intent, child.getResultCode(), child.getResultIntent()));
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static Activity owner(View window) {
        Context c = window.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            // a screen's decor context (a context menu's dialog is built on it) belongs to the screen
            c = c.getClass().getName().equals("com.android.internal.policy.DecorContext")
                    ? ReflectionHelpers.<WeakReference<Context>>getField(c, "mContext").get()
                    : ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * The top screen, then its dialogs and pop-ups and the app's own windows over all screens
     * (the licence message), each at its window position.
     */
    private List<View> shown() {
        List<View> list = new ArrayList<>();
        View decor = top().getWindow().getDecorView();
        list.add(decor);
        for (View w : windows()) {
            boolean overAll = w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            if (w != decor && (owner(w) == top() || overAll) && w.getVisibility() == View.VISIBLE) {
                list.add(w);
            }
        }
        return list;
    }

    private static int[] position(View w, int width, int height) {
        int x = 0;
        int y = 0;
        ViewGroup.LayoutParams p = w.getLayoutParams();
        if (p instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p;
            int h = Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR);
            if ((h & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                x = (width - w.getWidth()) / 2 + lp.x;
            } else if ((h & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = width - w.getWidth() - lp.x;
            } else {
                x = lp.x;
            }
            if ((h & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                y = (height - w.getHeight()) / 2 + lp.y;
            } else if ((h & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                y = height - w.getHeight() - lp.y;
            } else {
                y = lp.y;
            }
        }
        return new int[] {x, y};
    }

    private Bitmap render() {
        // one frame: layouts and drawing wait for it
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        List<View> views = shown();
        // as on the phone, a window lays out before it draws (a list's rows follow its adapter)
        for (View w : views) {
            if (w.isLayoutRequested() && w.getViewRootImpl() != null) {
                ReflectionHelpers.callInstanceMethod(w.getViewRootImpl(), "doTraversal");
            }
        }
        View decor = views.get(0);
        int width = decor.getWidth();
        int height = decor.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (View w : views.subList(1, views.size())) {
            int[] at = position(w, width, height);
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
        }
        if (lastToast != null && System.currentTimeMillis() < toastUntil) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * decor.getResources().getDisplayMetrics().density);
            float textWidth = Math.min(paint.measureText(lastToast), width - 16);
            float top = height - paint.getTextSize() * 4;
            paint.setColor(0xE0333333);
            canvas.drawRect((width - textWidth) / 2 - 8, top, (width + textWidth) / 2 + 8, top + paint.getTextSize() * 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(lastToast, (width - textWidth) / 2, top + paint.getTextSize() * 1.4f, paint);
        }
        return bmp;
    }

    /** A touch goes to the top window, in that window's coordinates, at the time it was made. */
    private void touch(int action, int x, int y, long time) {
        List<View> views = shown();
        View target = views.get(views.size() - 1);
        int[] at = views.size() > 1 ? position(target, views.get(0).getWidth(), views.get(0).getHeight()) : new int[2];
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        MotionEvent ev = MotionEvent.obtain(downTime, time, action, x - at[0], y - at[1], 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * A typed character becomes the phone keyboard's key events, sent to the top window; one the
     * keyboard has no key for (a Chinese character from an input method) is text.
     */
    private void key(char ch, int awtCode) {
        List<View> views = shown();
        View target = views.get(views.size() - 1);
        KeyEvent[] events;
        if (awtCode == java.awt.event.KeyEvent.VK_ESCAPE) {
            events = press(KeyEvent.KEYCODE_BACK);
        } else if (ch == '\b') {
            events = press(KeyEvent.KEYCODE_DEL);
        } else if (ch == '\n') {
            events = press(KeyEvent.KEYCODE_ENTER);
        } else if (ch == '\t') {
            events = press(KeyEvent.KEYCODE_TAB);
        } else {
            events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[] {ch});
        }
        if (events == null) {
            text(String.valueOf(ch));
            return;
        }
        for (KeyEvent e : events) {
            target.dispatchKeyEvent(e);
        }
    }

    /** Text goes into the focused text field of the top window, as an input method commits it. */
    private void text(String text) {
        List<View> views = shown();
        View focused = views.get(views.size() - 1).findFocus();
        InputConnection input = focused == null ? null : focused.onCreateInputConnection(new EditorInfo());
        if (input == null) {
            System.out.println("start: no text field for '" + text + "'");
            return;
        }
        input.commitText(text, 1);
    }

    private static KeyEvent[] press(int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent[] {new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0),
            new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0)};
    }

    private static java.awt.image.BufferedImage toAwt(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }

    /** The phone's screen in a Swing window; the app runs on this (Robolectric's main) thread. */
    private void window() throws Exception {
        LinkedBlockingQueue<long[]> events = new LinkedBlockingQueue<>();
        javax.swing.JLabel screen = new javax.swing.JLabel(new javax.swing.ImageIcon(toAwt(render())));
        screen.setFocusable(true);
        screen.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override public void mousePressed(java.awt.event.MouseEvent e) {
                screen.requestFocusInWindow();
                events.add(new long[] {0, MotionEvent.ACTION_DOWN, e.getX(), e.getY(), e.getWhen()});
            }
            @Override public void mouseReleased(java.awt.event.MouseEvent e) {
                events.add(new long[] {0, MotionEvent.ACTION_UP, e.getX(), e.getY(), e.getWhen()});
            }
        });
        screen.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override public void mouseDragged(java.awt.event.MouseEvent e) {
                events.add(new long[] {0, MotionEvent.ACTION_MOVE, e.getX(), e.getY(), e.getWhen()});
            }
        });
        screen.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override public void keyTyped(java.awt.event.KeyEvent e) {
                if (e.getKeyChar() != java.awt.event.KeyEvent.CHAR_UNDEFINED && e.getKeyChar() != 27 && !e.isControlDown()) {
                    events.add(new long[] {1, e.getKeyChar(), 0});
                }
            }
            @Override public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                    events.add(new long[] {1, 0, e.getKeyCode()});
                } else if (e.getKeyCode() == java.awt.event.KeyEvent.VK_V && e.isControlDown()) {
                    events.add(new long[] {2});
                }
            }
        });
        javax.swing.JFrame frame = new javax.swing.JFrame(top().getString(R.string.app_name) + " (Robolectric)");
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(screen);
        frame.pack();
        frame.setVisible(true);
        screen.requestFocusInWindow();
        System.out.println("start: window open");
        long deadline = System.currentTimeMillis() + Long.getLong("start.seconds", 600) * 1000;
        // the phone's clock follows the real one, so delays in the app take their real time; it
        // moves on while the app works, too (a Gallery's fling posts itself until its time is up)
        long offset = SystemClock.uptimeMillis() - System.currentTimeMillis();
        Thread clock = new Thread(() -> {
            while (frame.isDisplayable()) {
                long behind = System.currentTimeMillis() + offset - SystemClock.uptimeMillis();
                if (behind > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        long painted = 0;
        while (frame.isDisplayable() && System.currentTimeMillis() < deadline) {
            long[] ev = events.poll(50, TimeUnit.MILLISECONDS);
            if (ev != null && ev[0] == 0) {
                touch((int) ev[1], (int) ev[2], (int) ev[3], ev[4] + offset);
            } else if (ev != null && ev[0] == 1) {
                key((char) ev[1], (int) ev[2]);
            } else if (ev != null) {
                // Ctrl+V: the clipboard's text, if it holds text
                java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
                if (clipboard.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor)) {
                    text((String) clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor));
                }
            }
            long now = System.currentTimeMillis();
            run(now + offset);
            if (ev != null || now - painted > 250) {
                painted = now;
                java.awt.image.BufferedImage img = toAwt(render());
                javax.swing.SwingUtilities.invokeLater(() -> {
                    screen.setIcon(new javax.swing.ImageIcon(img));
                    frame.pack();
                });
            }
        }
        frame.dispose();
    }
}
