/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it; no network here):
 * the customer feedback service. Each piece of feedback is kept where it can be read back: one line
 * "<first argument>\t<feedback>" appended to feedback.txt in the app's files dir (line breaks in
 * the feedback become spaces), and in getSentAdvice() for this process.
 */
package com.zszmsdk.webservice;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zszmsdk.ZszmSdk;
import com.zszmsdk.ZszmSdkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CustomerWebService {
    public static final String FEEDBACK_FILE = "feedback.txt";
    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

    private CustomerWebService() {
    }

    /** Keeps the feedback, then answers true (or the failure) on the main thread. */
    public static void customerAdvisePush(String type, String content, ZszmSdkListener<Boolean> listener) {
        Application app = ZszmSdk.getInstance().requireApplication();
        Handler main = new Handler(Looper.getMainLooper());
        String line = (type == null ? "" : type) + "\t" + content.replaceAll("[\\r\\n]+", " ");
        new Thread(() -> {
            File file = new File(app.getFilesDir(), FEEDBACK_FILE);
            try {
                synchronized (SENT) {
                    try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                        out.write(line);
                        out.write('\n');
                    }
                    SENT.add(line);
                }
                main.post(() -> listener.onSuccess(true));
            } catch (IOException e) {
                main.post(() -> listener.onFail("-1", e.getMessage()));
            }
        }, "customer-advise").start();
    }

    /** The feedback lines kept in this process, oldest first. */
    public static List<String> getSentAdvice() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
