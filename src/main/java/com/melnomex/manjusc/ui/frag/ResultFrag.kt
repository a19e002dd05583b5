/*
 * Shows a generated video with its text, plays it through ExoPlayer and can copy it into the
 * shared Movies folder with an AIGC metadata tag added by FFmpeg. initView reads the title,
 * content and videoPath arguments, sets up the views and calls initPlayer, which binds a new
 * player to the player view. A player listener keeps the isPlaying flag and the play icon in step,
 * and togglePlay relies on that flag. Saving checks storage permission on older Android versions,
 * then copies the file, requests a media scan, rewrites the metadata and closes the activity. The
 * player is released in onDestroyView.
 */
package com.melnomex.manjusc.ui.frag

import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.weltetra.wslib.PermissionTools
import com.weltetra.wslib.Router
import com.weltetra.wslib.RouterArg
import com.weltetra.wslib.toast
import com.weltetra.wslib.ui.BaseFragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.melnomex.manjusc.databinding.FragResultBinding
import com.melnomex.manjusc.ui.MineAct
import java.io.File
import java.util.Random

@Router(event = "漫剧生成-结果", path = "")
class ResultFrag : BaseFragment<FragResultBinding>() {

    override fun initView() {
        super.initView()
        // Missing keys become empty strings, so videoPath is non-null from here on even though the
        // field is nullable.
        title = arguments?.getString("title") ?: ""
        content = arguments?.getString("content") ?: ""
        videoPath = arguments?.getString("videoPath") ?: ""
        viewBind.action.setTitle(title)
        // Only an exact match on this title shows the save button; every other title hides it.
        if (title == "漫剧生成") {
            viewBind.saveTv.visibility = View.VISIBLE
        } else {
            viewBind.saveTv.visibility = View.GONE
        }
        viewBind.contentTextTv.text = content
        initPlayer()
        viewBind.playIv.setOnClickListener {
            togglePlay()
        }
        viewBind.playerView.setOnClickListener {
            togglePlay()
        }
        viewBind.report.setOnClickListener {
            MineAct.start(MineAct.OPINION)
        }
        viewBind.saveTv.setOnClickListener {
            // On API 29 and below, the write permission is checked first; newer versions go
            // straight to save.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (XXPermissions.isGrantedPermission(requireActivity(), PermissionLists.getWriteExternalStoragePermission())) {
                    save()
                } else {
                    // Falls back to the application context when there is no top activity. If any
                    // permission is denied, nothing is saved and no message is shown.
                    PermissionTools.get(ActivityUtils.getTopActivity()
                        ?: Utils.getApp())
                        .permission(PermissionLists.getWriteExternalStoragePermission())
                        .permission(PermissionLists.getReadExternalStoragePermission())
                        .request { grantedList, deniedList ->
                            if (deniedList.isEmpty()) {
                                save()
                            }
                        }
                }
            } else {
                save()
            }
        }
    }

    fun save() {
        // The target keeps the source file name, for example /a/b/clip.mp4 becomes
        // <Movies>/clip.mp4. A file already there counts as saved, so a second tap does not copy
        // again.
        val targetPath = File(PathUtils.getExternalMoviesPath(), FileUtils.getFileName(videoPath)).absolutePath
        if (FileUtils.isFileExists(targetPath)) {
            "视频已保存~".toast()
            return
        }

        val success = FileUtils.copy(videoPath, targetPath)
        if (success) {
            FileUtils.notifySystemToScan(targetPath)
            // FFmpeg writes to a sibling file: clip.mp4 becomes clip_aigc_temp.mp4. On success,
            // that file replaces the copy.
            addAigcMetadata(targetPath, targetPath.replace(".mp4", "_aigc_temp.mp4"))
            "已保存到相册~".toast()
            getActivity()?.finish()
        } else {
            "视频保存失败~".toast()
        }
    }

    /**
     * These fields are declared as router arguments, but initView assigns them again from the
     * arguments bundle.
     */
    @RouterArg
    private var title: String? = null

    @RouterArg
    private var content: String? = null

    @RouterArg
    private var videoPath: String? = null

    private var player: ExoPlayer? = null
    /**
     * Set only by the player listener. togglePlay reads it to choose between pause and play.
     */
    private var isPlaying = false

    private fun initPlayer() {
        // A new player is built for each view. onDestroyView releases it and clears the reference,
        // so later calls through player? do nothing.
        player = ExoPlayer.Builder(mContext).build()
        viewBind.playerView.player = player

        // 准备视频源
        videoPath?.let { path ->
            val uri = Uri.parse("file://$path")
            // When the file is missing, no media item is set, so play() has nothing to play and
            // the icon stays hidden.
            if (File(path).exists()) {
                val mediaItem = MediaItem.fromUri(uri)
                player?.setMediaItem(mediaItem)
                player?.prepare()
            } else {
                "视频文件不存在".toast()
                viewBind.playIv.visibility = View.GONE
            }
        }


        // 监听播放状态
        player?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
                // The icon shows whenever playback is not active, which includes buffering and
                // pause.
                viewBind.playIv.isVisible = !playing
            }

            override fun onPlaybackStateChanged(state: Int) {
                // Resetting the flag after playback ends makes the next tap replay from the start.
                if (state == Player.STATE_ENDED) {
                    viewBind.playIv.visibility = View.VISIBLE
                    isPlaying = false
                }
            }
        })
    }

    private fun togglePlay() {
        if (isPlaying) {
            player?.pause()
        } else {
            // After the end, play() alone does nothing, so the video goes back to its start first.
            if (player?.playbackState == Player.STATE_ENDED) player?.seekTo(0)
            player?.play()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player?.release()
        player = null
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    fun addAigcMetadata(inputPath: String, outputPath: String) {
// 使用时间戳 + 随机数
        val aigcId = "${System.currentTimeMillis()}${Random().nextInt(900000) + 100000}"
        val manufacturerLower = Build.MANUFACTURER.lowercase()
        // Branches are tested in order against the lowercased manufacturer name, so the first
        // substring that matches wins. Unmatched devices get the default id.
        val propagatorId = if (manufacturerLower.contains("vivo")) {
            "vivio_YOUR_VIVO_APP_ID" //vivio
        } else if (manufacturerLower.contains("oppo")) {
            "oppo_YOUR_OPPO_APP_ID"
        } else if (manufacturerLower.contains("xiaomi")) {
            "xiaomi_YOUR_XIAOMI_APP_ID" //xiaomi
        } else if (manufacturerLower.contains("honor")) {
            "rongyao_YOUR_HONOR_APP_ID" //rongyao
        } else if (manufacturerLower.contains("huawei")) {
            "huawei_YOUR_HUAWEI_APP_ID" //huawei
        } else {
            "YOUR_DEFAULT_PROPAGATOR_ID"
        }
        // The same id fills ProduceID and PropagateID. The inserted values are digits or fixed
        // literals, so the template needs no escaping.
        val aigcJson = """{"Label":"1","ContentProducer":"YOUR_CONTENT_PRODUCER_ID","ProduceID":"$aigcId","ReservedCode1":"","ContentPropagator":"$propagatorId","PropagateID":"$aigcId","ReservedCode2":""}"""

// 执行FFmpeg命令
        val result = FFmpeg.execute(
            arrayOf(
                "-y",
                "-i", inputPath,
                "-metadata", "AIGC=${aigcJson}",
                "-movflags", "use_metadata_tags",
                "-c", "copy",
                outputPath
            )
        )

        LogUtils.v("FFmpeg执行结果: rc=$result")
        // The temp file is renamed over the input only on success. Otherwise the saved copy stays
        // untagged.
        if (result == Config.RETURN_CODE_SUCCESS) {
            File(outputPath).renameTo(File(inputPath))
        }
    }

}
