/*
 * Supplies default startup and shutdown behaviour as interface methods. initApp installs an RxJava
 * error handler outside debug builds and sets a per-process WebView directory. It then queues
 * WSMainTask, WSPreTask and the caller's tasks in a TaskManager, starts it, and calls
 * config.initData(). initSmart registers SmartRefreshLayout's global initializer, header creator
 * and footer creator. exit finishes the tracked activities.
 */
package com.weltetra.wslib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.webkit.WebView
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.weltetra.wslib.exo.Logs
import com.weltetra.wslib.net.MMKVUtils
import com.weltetra.wslib.net.NetConfig
import com.weltetra.wslib.task.PreTask
import com.weltetra.wslib.task.Task
import com.weltetra.wslib.task.TaskManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.coorchice.library.ImageEngine
import com.hjq.toast.Toaster
import com.hjq.toast.style.BlackToastStyle
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity
import com.noober.background.BLAutoInjectController
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import me.jessyan.autosize.AutoSizeConfig
import kotlin.system.exitProcess

interface BaseApp : CameraXConfig.Provider {
    /**
     * 退出App
     */
    fun exit(killProcess: Boolean) {
        // Finishes every activity that ActivityUtils tracks; the process is ended, with status 0,
        // only when killProcess is true.
        ActivityUtils.getActivityList().forEach {
            ActivityUtils.finishActivity(it)
        }
        if (killProcess) exitProcess(0)
    }

    /**
     * 刷新初始化
     */
    fun initSmart(block: (RefreshLayout?, ClassicsHeader?, ClassicsFooter?) -> Unit = { _, _, _ -> }) {
        //设置全局的初始化器
        SmartRefreshLayout.setDefaultRefreshInitializer { context: Context, layout: RefreshLayout ->
            //加载完成后滚动内容
            layout.setEnableScrollContentWhenLoaded(true)
            //是否启用越界拖动（仿苹果效果）
            layout.setEnableOverScrollDrag(true)
            // Each of the three callbacks calls block with only its own object set and the other
            // two null, so block must check which argument is present.
            block(layout, null, null)
        }
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, _: RefreshLayout ->
            val header = ClassicsHeader(context)
            block(null, header, null)
            header
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, _: RefreshLayout ->
            //指定为经典Footer
            val footer = ClassicsFooter(context)
            block(null, null, footer)
            footer
        }
    }

    /**
     * App初始化
     */
    fun initApp(app: Application, config: NetConfig, vararg tasks: Task) {
        //RxJava 全局配置异常捕获
        if (!Logs.debug)
            // Outside debug builds, RxJava errors that cannot be delivered are logged as warnings
            // instead of going to the thread's uncaught exception handler.
            RxJavaPlugins.setErrorHandler { LogUtils.w("errorHandler:" + it.message) }
        //解决多进程下，WebView的数据目录冲突
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            WebView.setDataDirectorySuffix(Application.getProcessName())
        // The suffix must be set before this process creates its first WebView. Using the process
        // name gives each process its own directory, the same one on every launch. The call exists
        // from API 28 on.
        TaskManager.newInstance().app(app)
            .addTask(WSMainTask()).addPerTask(WSPreTask()).apply {
                // The two built-in tasks are added first; caller tasks that are PreTask go to
                // addPerTask, and all others go to addTask.
                tasks.forEach {
                    if (it is PreTask) addPerTask(it) else addTask(it)
                }
            }.start()
        config.initData()
    }

    /**
     * 设置什么版本的相机实现
     */
    override fun getCameraXConfig(): CameraXConfig {
        // Uses the Camera2 implementation and limits CameraX logging to errors.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setMinimumLoggingLevel(android.util.Log.ERROR).build()
    }

    /**
     * 必须做的初始化
     */
    class WSMainTask : Task() {
        override fun doTask(app: Application) {
            MMKVUtils.init(app)
            //关闭BackgroundLibrary自动注入
            BLAutoInjectController.setEnableAutoInject(false)
            LogUtils.getConfig().setLogSwitch(Logs.debug)
            ToastUtils.getDefaultMaker().setMode("dark").setGravity(Gravity.CENTER, 0, 0)
            Toaster.init(app)
            Toaster.setStyle(BlackToastStyle())
            val resources: Resources = app.getResources()
            val config: Configuration = Configuration()
            config.setToDefaults()
            // Applies a default Configuration to the application's Resources, which resets values
            // such as fontScale to 1 for lookups through these Resources.
            resources.updateConfiguration(config, resources.getDisplayMetrics())
            // Images for ImageEngine are fetched through GlideUtils; imageUrl!! throws on a null
            // url, and a null download result returns without completing the target.
            ImageEngine.install { imageUrl, target ->
                GlideUtils.download(imageUrl!!) {
                    if (it == null) return@download
                    // The drawable is built with system Resources, so its density comes from the
                    // system display metrics.
                    target.onCompleted(BitmapDrawable(Resources.getSystem(), ImageUtils.getBitmap(it)))
                }
            }
            ActivityUtils.addActivityLifecycleCallbacks(object : Utils.ActivityLifecycleCallbacks() {
                override fun onActivityCreated(activity: Activity) {
                    super.onActivityCreated(activity)
                    // Only picture-selector activities get navigation bar padding, applied as each
                    // one is created.
                    if (activity is PictureSelectorSupporterActivity || activity is PictureSelectorTransparentActivity)
                        WSUtils.applyNavigationBarPadding(activity)
                }
            })
            //单位换算
            (NetConfig.instance as? BaseConfig)?.apply {
                // Runs only when NetConfig.instance is a BaseConfig; a fontScale() of -1 leaves
                // AutoSize's private font scale untouched.
                if (this.fontScale() != -1f) AutoSizeConfig.getInstance().setPrivateFontScale(this.fontScale())
                // autoSize() switches dp and sp adaptation together, and subunits() picks the
                // sub-unit kind.
                AutoSizeConfig.getInstance().unitsManager.setSupportDP(this.autoSize()).setSupportSP(this.autoSize()).setSupportSubunits(this.subunits())
            }
            setDone(true)
        }
    }

    /**
     * 自己选择的初始化
     */
    class WSPreTask : Task() {
        override fun doTask(app: Application) {
            // Visitor login and Umeng setup run in the callback passed to getAppInfo(true), not
            // directly in doTask.
            WSUtils.getAppInfo(true) {
                LoginUtils.visitorsLogin()
                Umeng.initUm(app)
            }
            // On a crash, the handler waits three seconds and finishes all activities. If
            // getCrashIntent() yields an intent, it starts that intent and ends the process.
            CrashUtils.init { crashInfo ->
                Thread.sleep(3000)
                ActivityUtils.getActivityList().forEach {
                    it.finish()
                }
                //App异常
                WSUtils.getCrashIntent()?.invoke()?.apply {
                    // NEW_TASK is needed because the intent is started from the Application
                    // context, which has no activity task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    app.startActivity(this)
                    android.os.Process.killProcess(android.os.Process.myPid())
                    exitProcess(1)
                }
            }
            setDone(true)
        }
    }
}
