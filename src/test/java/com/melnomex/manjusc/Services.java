package com.melnomex.manjusc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.melnomex.manjusc.host.RoboMain;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import stubserver.StubServer;

/** Test helper: the stand-in server with the app's settings pointed at it, and waiting on the app. */
public final class Services {
    private Services() {}

    public static String start() {
        try {
            String base = StubServer.ensureStarted(0);
            RoboMain.pointServicesAt(base);
            return base;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and real time, for background threads) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + " s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
