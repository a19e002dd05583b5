/*
 * The device's part for a person's run (no emulator here): a plain main() that starts the stand-in
 * server on 127.0.0.1, points the app's service settings at it and runs AppHost under Robolectric.
 */
package com.melnomex.manjusc.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubserver.StubServer;

public final class RoboMain {
    public static void main(String[] args) throws Exception {
        String base = StubServer.ensureStarted(Integer.getInteger("stubserver.listen", 8787));
        pointServicesAt(base);
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Request.method(AppHost.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The settings the app reads: the AI service, the wslib backend and the chat check. */
    public static void pointServicesAt(String base) {
        System.setProperty("manju.ai.url", base);
        System.setProperty("wslib.base.url", base + "/");
        System.setProperty("wslib.chat.url", base + "/api/v3/chat/completions");
    }
}
