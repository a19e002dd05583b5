/*
 * The device's part for a person's run: starts the app (App + MainActivity) under Robolectric,
 * prints the screen as text (shown views with ids and texts), saves a PNG of it, and takes simple
 * commands on standard input. Only touch and screen; the app does the rest.
 */
package com.melnomex.manjusc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.melnomex.manjusc.ui.MainActivity;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp") // a common phone's screen
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // shared storage, as on a device
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle(300);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        for (String line; (line = in.readLine()) != null; System.out.print("> ")) {
            String[] cmd = line.trim().split("\\s+", 3);
            if (cmd[0].isEmpty()) continue;
            try {
                switch (cmd[0]) {
                    case "tap": touch(cmd, false); break;
                    case "long": touch(cmd, true); break;
                    case "type": ((TextView) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : ""); break;
                    case "back": ((androidx.activity.ComponentActivity) top()).getOnBackPressedDispatcher().onBackPressed(); break;
                    case "idle": settle(cmd.length > 1 ? Long.parseLong(cmd[1]) : 500); break;
                    case "wait": waitFor(cmd[1], cmd.length > 2 ? Long.parseLong(cmd[2]) : 60); break;
                    case "show": break;
                    case "quit": closeAll(); return;
                    default: System.out.println("commands: tap ID|TEXT, long ID|TEXT, type ID TEXT, back, idle [ms], wait TEXT [s], show, quit");
                }
                settle(200);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            show();
        }
        closeAll();
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void touch(String[] cmd, boolean longPress) {
        View v = find(cmd.length > 2 ? cmd[1] + " " + cmd[2] : cmd[1]);
        while (!(longPress ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // performClick calls the click listener directly without dispatching touch events. On a
        // device, a finger tap also runs OnTouchListener, pressed-state and gesture code, which
        // are skipped here.
        if (longPress) v.performLongClick(); else v.performClick();
    }

    /** The view with that id name or text, searched from the top window down. */
    private View find(String key) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view '" + key + "' on screen");
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()).trim()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper for a while (real time, so background work can post back). */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void waitFor(String key, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            settle(250);
            try {
                find(key);
                return;
            } catch (IllegalArgumentException notYet) {
                // keep waiting
            }
        }
        System.out.println("! '" + key + "' did not appear in " + seconds + " s");
    }

    /** Starts the activities the app asked for and closes the ones that finished. */
    private void followActivities() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The covered activity is paused and stopped before the new one is created. On a
            // device the old one is paused, the new one resumes, and only then is the old one
            // stopped.
            stack.peek().pause().stop();
            stack.push(start(next));
        }
        ActivityController<? extends Activity> oldTop = stack.peek();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (stack.size() > 1 && c.get().isFinishing()) {
                stack.remove(c);
                (c == oldTop ? c.pause().stop() : c).destroy();
            }
        }
        // The revealed activity resumes only after the finishing one was paused, stopped and
        // destroyed. A device resumes the revealed activity first and stops and destroys the
        // finishing one afterwards.
        if (stack.peek() != oldTop) stack.peek().restart().resume();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show() throws Exception {
        StringBuilder title = new StringBuilder();
        stack.descendingIterator().forEachRemaining(c -> title.append(title.length() == 0 ? "== " : " > ").append(c.get().getClass().getSimpleName()));
        System.out.println(title);
        List<View> roots = windows();
        for (View root : roots) {
            if (root.isShown()) print(root, 0);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            System.out.println("toast: " + (message instanceof TextView ? ((TextView) message).getText() : ShadowToast.getTextOfLatestToast()));
        }
        screenshot(roots);
    }

    private void print(View v, int depth) {
        if (!v.isShown()) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) line.append(" #").append(id);
            if (text != null && text.length() > 0) line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            if (v.isClickable()) line.append(" [tap]");
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The root views of the top activity's window and the windows above it (dialogs, popups). */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = (List<View>) views.get(instance);
            int from = all.indexOf(top().getWindow().getDecorView());
            return new ArrayList<>(all.subList(Math.max(from, 0), all.size()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void screenshot(List<View> roots) throws Exception {
        View base = top().getWindow().getDecorView();
        if (base.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            if (!root.isShown() || root.getWidth() == 0) continue;
            int save = canvas.save();
            if (root != base) {
                canvas.drawColor(0x66000000);
                canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        String path = System.getProperty("manju.screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + path + ")");
    }

    private void closeAll() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }
}
