package cn.nornemex.msa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import msaserver.MsaServer;

import org.robolectric.RuntimeEnvironment;

/** What the tests need of the phone and the back-end: the stand-in, a device id, waiting. */
final class Phone {
    private Phone() {
    }

    /** Back-end stand-in on loopback; the phone-state permission and a device id, as a phone has. */
    static Application prepare() throws IOException {
        MsaServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        return app;
    }

    /** Runs the main looper (and lets the back-end answer) until the condition holds, 10 s at most. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the app's clock run too (its delayed messages: 100 ms for every 20 ms of real time)
     * while the back-end answers, until the condition holds, 30 s at most.
     */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the given time pass, on the app's clock and on the real one. */
    static void pass(int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's own delays pass. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next screen the app asked for, waiting for it. */
    static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitUntil("a screen to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
