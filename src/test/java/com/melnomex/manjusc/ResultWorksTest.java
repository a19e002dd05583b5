/*
 * Tests the result page and the works tab against real video files made with ffmpeg in the app's
 * files directory. The result page is started directly with the extras the generation flow passes,
 * played to its end twice and then saved; a second save of the same file must give a different
 * toast and leave the page open. The works test stores three works (in progress, done, failed) in
 * shared preferences, then checks the rows, opening, removal of the failed one, and deletion
 * together with its file.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.PathUtils;
import com.melnomex.manjusc.model.workBean;
import com.melnomex.manjusc.ui.HomeAct;
import com.melnomex.manjusc.ui.MainActivity;
import com.melnomex.manjusc.ui.dialog.TitleDialog;
import com.melnomex.manjusc.utils.SharedPreferencesUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the result page (ResultFrag in HomeAct type 2) and the works tab (WorkFrag). */
@RunWith(RobolectricTestRunner.class)
public class ResultWorksTest {
    /**
     * Runs an external command with stderr merged into stdout. A nonzero exit code fails the test
     * with the output as message.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Text of the latest toast (blankj toasts carry it in a custom view). */
    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        // Toasts built with a custom view hold their text in android.R.id.message. Without a toast
        // or that view, the plain toast text is used.
        TextView message = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static File video(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Writes two seconds of a 320x240 colour source from ffmpeg's lavfi input, in yuv420p,
        // under the given name. -y overwrites a file left by an earlier run.
        run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=320x240:d=2",
                "-pix_fmt", "yuv420p", f.getAbsolutePath());
        return f;
    }

    private static HomeAct result(File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAct.class)
                .putExtra("type", HomeAct.RESULT).putExtra("title", "漫剧生成")
                .putExtra("content", "镜头1 小猫钓鱼").putExtra("videoPath", video.getAbsolutePath());
        // setup drives the activity to resumed. Idling the main looper then runs the work it
        // posted while starting.
        HomeAct act = Robolectric.buildActivity(HomeAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return act;
    }

    @Test
    public void resultPlaysAndSavesTaggedCopyOnce() throws Exception {
        // Marks external storage as mounted so the save can write into the public Movies
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        // The nanoTime suffix gives each run a new name, because saving a name that already exists
        // is refused further down.
        File video = video("clip_" + System.nanoTime() + ".mp4");
        HomeAct act = result(video);
        assertEquals("镜头1 小猫钓鱼", ((TextView) act.findViewById(R.id.content_text_tv)).getText().toString());
        Player player = ((PlayerView) act.findViewById(R.id.player_view)).getPlayer();
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Each round taps play and waits for playback to start and then to end, so the second tap
        // tests replaying a finished video.
        for (int round = 0; round < 2; round++) { // play to the end, then tap play again to replay
            act.findViewById(R.id.play_iv).performClick();
            Services.idleUntil(player::isPlaying, 10);
            Services.idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 20);
        }

        act.findViewById(R.id.save_tv).performClick();
        ShadowLooper.idleMainLooper();
        File saved = new File(PathUtils.getExternalMoviesPath(), video.getName());
        // The copy lands in the public Movies directory under the source file's name.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), saved.getParentFile());
        assertTrue(saved.isFile());
        String format = run("ffprobe", "-v", "error", "-show_format", saved.getAbsolutePath());
        // The saved file's format tags must carry an AIGC entry with Label 1.
        assertTrue(format, format.contains("TAG:AIGC={\"Label\":\"1\""));
        assertEquals("已保存到相册~", lastToast());
        // A successful save closes the page.
        assertTrue(act.isFinishing());

        // Saving the same file again from a fresh page gives the already-saved toast and keeps
        // that page open.
        HomeAct again = result(video);
        again.findViewById(R.id.save_tv).performClick();
        assertEquals("视频已保存~", lastToast());
        assertFalse(again.isFinishing());
    }

    private static List<workBean> stored() {
        return SharedPreferencesUtil.INSTANCE.getList("work_list");
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Idling 100 ms lets the scroll and layout run before the view holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void worksTabListsOpensAndDeletes() throws Exception {
        File done = video("done.mp4");
        // The last argument is the state: 0 in progress, 1 done, 2 failed, matching the state
        // texts asserted below. Only the done work has a video path.
        workBean running = new workBean("1", "创作一 ", "", "2025-01-01 10:00", "正在做", 0);
        workBean finished = new workBean("2", "创作二 ", done.getAbsolutePath(), "2025-01-02 10:00", "做好了", 1);
        workBean failed = new workBean("3", "创作三 ", "", "2025-01-03 10:00", "失败了", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is written after the main screen has started, so the works tab has to read it
        // when it is shown.
        SharedPreferencesUtil.INSTANCE.putList("work_list", Arrays.asList(running, finished, failed));
        main.findViewById(R.id.works).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, main.findViewById(R.id.nodataIv).getVisibility());

        RecyclerView rv = main.findViewById(R.id.recyclerView);
        View first = row(rv, 0);
        assertEquals("创作一 ", text(first, R.id.nameTv));
        assertEquals("2025-01-01 10:00", text(first, R.id.timeTv));
        assertEquals("正在做", text(first, R.id.text));
        assertEquals("创作中", text(first, R.id.stateTv));
        assertEquals("创作失败", text(row(rv, 2), R.id.stateTv));

        // Tapping the done row opens its result page, with the work's name as title and its text
        // as content.
        row(rv, 1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(HomeAct.RESULT, opened.getIntExtra("type", -1));
        assertEquals("创作二 ", opened.getStringExtra("title"));
        assertEquals("做好了", opened.getStringExtra("content"));
        assertEquals(done.getAbsolutePath(), opened.getStringExtra("videoPath"));

        // Tapping the failed row removes it from the stored list.
        row(rv, 2).performClick();
        assertEquals(Arrays.asList(running, finished), stored());

        // A long press asks for confirmation. Confirming removes the entry, deletes its video file
        // and leaves the adapter with one row.
        row(rv, 1).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TitleDialog && ask.isShowing());
        assertEquals("删除确认", ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Arrays.asList(running), stored());
        assertFalse(done.exists());
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
