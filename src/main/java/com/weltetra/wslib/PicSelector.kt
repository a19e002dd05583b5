/*
 * Wraps the PictureSelector library so one object can capture from the camera, pick gallery
 * images, pick one video, or pick and crop one image, from either an Activity or a Fragment. Each
 * entry point builds a selection model that shares the same helpers: a Glide image engine, Luban
 * compression, copying into the app sandbox, permission handling through PermissionTools, and a
 * SimpleCameraX camera that writes into the sandbox directory. Results go to the registered
 * listeners. For gallery and crop, if isUpload is set, the files are sent as a multipart upload
 * and the comma-joined URLs come back instead. selResult keeps the last selection when
 * isSaveResult is true, and uploadedUrls caches the last upload string until a new result or a
 * removal clears it. The callbacks read the listener fields only when a result arrives, so
 * registering the listeners before calling an entry point guarantees they are in place.
 */
package com.weltetra.wslib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.PartUtils
import com.weltetra.wslib.net.start
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.ui.RecordAudioAct
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.permission.PermissionLists
import com.luck.lib.camerax.SimpleCameraX
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionUtil
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropImageEngine
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener
import java.io.File

/**
 * Exactly one of act and frag is set, by whichever constructor ran. Every builder checks act ==
 * null to decide which of the two to use.
 */
class PicSelector {

    /**
     * Receives either the comma-joined uploaded URLs or null, plus the media list. The camera and
     * video flows always pass null here because they never upload.
     */
    private var urlListener: ((url: String?, medias: ArrayList<LocalMedia>?) -> Unit)? = null

    /**
     * Receives only the media list. The gallery and crop handlers skip it when isUpload is true,
     * so with uploading on, only urlListener hears about results.
     */
    private var _mediasListener: ((medias: ArrayList<LocalMedia>?) -> Unit)? = null

    /**
     * Leaves frag null, so createSelector and the permission lookups use this Activity.
     */
    constructor(act: Activity) {
        this.act = act
    }

    /**
     * Leaves act null, so every `act == null` branch falls through to
     * PictureSelector.create(frag).
     */
    constructor(frag: Fragment) {
        this.frag = frag
    }

    /**
     * Stores the listener and returns this for chaining. A non-null URL reaches it only through
     * the upload path taken when isUpload is true.
     */
    @Deprecated("url 上传无效了 使用setListener")
    fun setUrlListener(urlListener: ((url: String?, medias: ArrayList<LocalMedia>?) -> Unit)?): PicSelector {
        this.urlListener = urlListener
        return this
    }

    /**
     * Replaces any earlier listener; passing null stops media-only delivery. Returns this so the
     * call can be chained.
     */
    fun setListener(mediasListener: ((medias: ArrayList<LocalMedia>?) -> Unit)?): PicSelector {
        this._mediasListener = mediasListener
        return this
    }

    private var act: Activity? = null
    private var frag: Fragment? = null
    /**
     * When true, each gallery, video and crop result replaces selResult, and loadUrl may reuse the
     * cached upload string.
     */
    var isSaveResult: Boolean = true

    /**
     * Read only by the gallery and crop result handlers. The camera() and vod() flows ignore it
     * and never upload.
     */
    var isUpload = false
    /**
     * Passed to setSelectedData in forResult, so the gallery reopens with these items already
     * checked. upload() sends this list.
     */
    var selResult: ArrayList<LocalMedia>? = null

    /**
     * 相机拍照
     * [chooseMode] 文件类型
     */
    fun camera(chooseMode: Int? = SelectMimeType.TYPE_ALL): PicSelector {
        // One of act and frag is always non-null because of the constructors, so frag!! is only
        // reached when the Fragment constructor was used.
        val per = if (act != null) {
            PermissionTools.get(act as Context)
        } else {
            PermissionTools.get(frag!!)
        }
        // The callback opens the camera without looking at deniedList, so the capture flow starts
        // after the request finishes whatever was granted.
        per.permission(PermissionLists.getCameraPermission())
            .request { _, deniedList ->
                createSelector()
                    .openCamera(chooseMode ?: SelectMimeType.ofAll())
                    .setCameraInterceptListener { fragment, cameraMode, requestCode ->
                        SimpleCameraX.of().apply {
                            isAutoRotation(true) //设置自动旋转方向，默认手机方向
                            setCameraMode(cameraMode)
                            setVideoFrameRate(25)
                            // Evaluates to 3,145,728 and is passed to SimpleCameraX as the
                            // recording bit rate.
                            setVideoBitRate(3 * 1024 * 1024)
                            isDisplayRecordChangeTime(true)
                            isManualFocusCameraPreview(true)
                            isZoomCameraPreview(true)
                            // getSandboxPath creates the directory if it is missing, so the
                            // capture always has a directory path to write into.
                            setOutputPathDir(getSandboxPath())
                            setCameraMode(cameraMode)
                            setImageEngine { context, url, imageView ->
                                GlideUtils.load(imageView!!, url)
                            }
                        }.apply {
                            // A fragment that is not attached has no activity. In that case the
                            // camera never starts and no result is delivered.
                            if (fragment.activity != null) {
                                start(fragment.activity!!, fragment, requestCode)
                            }
                        }
                    }.forResult(object :
                        OnResultCallbackListener<LocalMedia> {
                        override fun onCancel() {
                        }

                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null result invokes neither listener. The URL argument is always
                            // null on this path.
                            result?.let {
                                urlListener?.invoke(null, result)
                                _mediasListener?.invoke(result)
                            }
                        }
                    })
            }
        return this
    }

    /**
     * Shorthand for picking a single image, with the camera entry shown and no extra
     * configuration.
     */
    fun gallery(): PicSelector = gallery(1, null, true, null)

    /**
     * 相册图片 压缩 返回数据
     * [maxSelectNum] 可选择的数量
     * [chooseMode] 文件类型 默认图片
     * [isDisplayCamera] 展开相机
     */
    fun gallery(
        maxSelectNum: Int,
        chooseMode: Int? = null,
        isDisplayCamera: Boolean? = true,
        build: ((selector: PictureSelectionModel) -> Unit)? = null
    ): PicSelector {
        // A null chooseMode means images only.
        val choose = chooseMode ?: SelectMimeType.ofImage()
        val param = createSelector().openGallery(choose)
            .isDisplayCamera(isDisplayCamera ?: true)
            .setMaxSelectNum(maxSelectNum)
        // The hook runs after the defaults, so it can override the maximum count or the camera
        // tile. The audio and camera intercepts are set after it, so they replace any intercept
        // the hook installs.
        if (build != null) {
            build(param)
        }
        // Starts RecordAudioAct for a result using the library's request code, so the recording
        // comes back to the picker fragment.
        val model = param.setRecordAudioInterceptListener { fragment, requestCode ->
            val recordIntent = Intent(fragment.activity, RecordAudioAct::class.java)
            fragment.startActivityForResult(recordIntent, requestCode)
        }.setCameraInterceptListener { fragment, cameraMode, requestCode ->
            SimpleCameraX.of().apply {
                isAutoRotation(true)
                setCameraMode(cameraMode)
                setVideoFrameRate(25)
                setVideoBitRate(3 * 1024 * 1024)
                isDisplayRecordChangeTime(true)
                isManualFocusCameraPreview(true)
                isZoomCameraPreview(true)
                setOutputPathDir(getSandboxPath())
                setCameraMode(cameraMode)
                setImageEngine { context, url, imageView ->
                    GlideUtils.load(imageView!!, url)
                }
            }.apply {
                if (fragment.activity != null) {
                    start(fragment.activity!!, fragment, requestCode)
                }
            }
        }
        // Adds the shared engines and result handling, then launches the picker.
        forResult(model)
        return this
    }

    /**
     * Prefers the Activity and falls back to the Fragment, matching whichever constructor was
     * used.
     */
    private fun createSelector(): PictureSelector {
        return if (act == null) {
            PictureSelector.create(frag)
        } else {
            PictureSelector.create(act as Context)
        }
    }

    /**
     * Returns the internal files path plus "Sandbox" plus a trailing separator, so callers can
     * append a file name directly. The result of mkdirs is not checked; the path is returned
     * either way.
     */
    fun getSandboxPath(): String {
        val sandboxDir = File(PathUtils.getInternalAppFilesPath(), "Sandbox")
        if (!sandboxDir.exists()) {
            sandboxDir.mkdirs()
        }
        return sandboxDir.absolutePath + File.separator
    }

    /**
     * Only gallery() reaches this helper. It sets the mask for the maximum selection, the Glide
     * engine, the previously saved selection, compression, sandbox copying and permissions, then
     * launches the picker.
     */
    private fun forResult(model: PictureSelectionModel) {
        model.isMaxSelectEnabledMask(true)
            .setImageEngine(PictureGlideEngine.createGlideEngine())
            .setSelectedData(selResult)
            .setCompressEngine(CompressFileEngine { act, list, call ->
                Luban.with(act)
                    .load(list)
                    .ignoreBy(100)
                    .setCompressListener(object : OnNewCompressListener {
                        override fun onStart() {}

                        override fun onSuccess(source: String?, compressFile: File?) {
                            // The library gets the compressed file's path for each source. On
                            // error it gets null, so every source still receives a callback.
                            call?.onCallback(source, compressFile?.absolutePath)
                        }

                        override fun onError(source: String?, e: Throwable?) {
                            call?.onCallback(source, null)
                        }
                    })
                    .launch()
            })
            .setSandboxFileEngine { act, srcPath, req, call ->
                val sPath = SandboxTransformUtils.copyPathToSandbox(act, srcPath, req)
                call?.onCallback(srcPath, sPath)
            }
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                override fun requestPermission(
                    fragment: Fragment?,
                    permissionArray: Array<String>?,
                    call: OnRequestPermissionListener?
                ) {
                    // Copies the requested permissions. A null array gives size 0, so the lambda
                    // never runs and the !! is never evaluated.
                    val perms = Array(permissionArray?.size ?: 0) { permissionArray!![it] }
                    // Uses the fragment the library passes in when there is one; otherwise it uses
                    // the class's Activity.
                    val per = if (fragment != null) {
                        PermissionTools.get(fragment)
                    } else {
                        PermissionTools.get((act as Context))
                    }
                    PermissionTools.permissionArrays(per, perms)
                        .request { _, deniedList ->
                            call?.onCall(permissionArray, deniedList.isEmpty())
                        }
                }

                override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>?): Boolean {
                    // A null permission list counts as already granted.
                    if (permissionArray == null) {
                        return true
                    }
                    // Without a fragment context, the check runs against whatever activity is
                    // currently on top.
                    val context = fragment?.context ?: ActivityUtils.getTopActivity()
                    return PermissionUtil.hasPermissions(context, *permissionArray)
                }
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // uploadedUrls is cleared on every result, so a new selection never reuses the
                    // previous upload string.
                    if (isSaveResult) {
                        selResult = result
                    }
                    uploadedUrls = null
                    if (isUpload) {
                        // On the upload path, urlListener gets the URLs (or null on failure) and
                        // the list, replaced by an empty list if the result was null.
                        // _mediasListener is not called.
                        loadUrl(result) {
                            urlListener?.invoke(it, result ?: arrayListOf())
                        }
                    } else {
                        // Without upload, both listeners get the same list. A null result reaches
                        // neither listener.
                        result?.let {
                            urlListener?.invoke(null, it)
                            _mediasListener?.invoke(it)
                        }
                    }
                }

                override fun onCancel() {}
            })
    }

    /**
     * 相册视频 返回数据
     * [minSecond] 最低视频时间
     * [isDisplayCamera] 展开相机
     */
    fun vod(
        minSecond: Int? = null,
        isDisplayCamera: Boolean? = true
    ): PicSelector {
        // Builds its selector inline instead of using forResult, so there is no compression, no
        // preselected data, no audio-record intercept and no isUpload check.
        if (act == null) {
            PictureSelector.create(frag)
        } else {
            PictureSelector.create(act as Context)
        }.openGallery(SelectMimeType.ofVideo())
            .setMaxSelectNum(1)
            .setFilterMinFileSize(10)
            .isDisplayCamera(isDisplayCamera ?: true)
            .setRecordVideoMinSecond(minSecond ?: 1)
            .isMaxSelectEnabledMask(true)
            .setImageEngine(PictureGlideEngine.createGlideEngine())
            .setSandboxFileEngine { act, srcPath, req, call ->
                val sPath = SandboxTransformUtils.copyPathToSandbox(act, srcPath, req)
                call?.onCallback(srcPath, sPath)
            }
            .setCameraInterceptListener { fragment, cameraMode, requestCode ->
                SimpleCameraX.of().apply {
                    isAutoRotation(true)
                    setCameraMode(cameraMode)
                    setVideoFrameRate(25)
                    setVideoBitRate(3 * 1024 * 1024)
                    isDisplayRecordChangeTime(true)
                    isManualFocusCameraPreview(true)
                    isZoomCameraPreview(true)
                    setOutputPathDir(getSandboxPath())
                    setCameraMode(cameraMode)
                    setImageEngine { context, url, imageView ->
                        GlideUtils.load(imageView!!, url)
                    }
                }.apply {
                    if (fragment.activity != null) {
                        start(fragment.activity!!, fragment, requestCode)
                    }
                }
            }
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                override fun requestPermission(
                    fragment: Fragment?,
                    permissionArray: Array<String>?,
                    call: OnRequestPermissionListener?
                ) {
                    val perms = Array(permissionArray?.size ?: 0) { permissionArray!![it] }
                    val per = if (fragment != null) {
                        PermissionTools.get(fragment)
                    } else {
                        PermissionTools.get((act as Context))
                    }
                    PermissionTools.permissionArrays(per, perms)
                        .request { _, deniedList ->
                            call?.onCall(permissionArray, deniedList.isEmpty())
                        }
                }

                override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>?): Boolean {
                    if (permissionArray == null) {
                        return true
                    }
                    val context = fragment?.context ?: ActivityUtils.getTopActivity()
                    return PermissionUtil.hasPermissions(context, *permissionArray)
                }
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {}
                // This result parameter is non-null. An empty list saves the result, subject to
                // isSaveResult, and clears the cache, but calls no listener.
                override fun onResult(result: ArrayList<LocalMedia>) {
                    if (isSaveResult) {
                        selResult = result
                    }
                    uploadedUrls = null
                    if (result.isNotEmpty()) {
                        urlListener?.invoke(null, result)
                        _mediasListener?.invoke(result)
                    }
                }
            })
        return this
    }

    fun remove(media: LocalMedia) {
        // Does nothing when no selection is saved. A removed item drops the cached URL string, so
        // the next upload sends what is left.
        if (selResult?.remove(media) == true) uploadedUrls = null
    }

    /**
     * Chainable setter for isSaveResult. With false, results are not stored and loadUrl always
     * sends a new request.
     */
    fun selectSave(isSave: Boolean): PicSelector {
        isSaveResult = isSave
        return this
    }

    /**
     * Builds UCrop options from the aspect ratio and maximum output size, then runs the crop flow.
     */
    fun crop(
        aspectW: Float,
        aspectH: Float,
        sizeW: Int,
        sizeH: Int
    ): PicSelector {
        crop(buildOptions(aspectW, aspectH, sizeW, sizeH))
        return this
    }

    /**
     * Picks one image, crops it with UCrop, then compresses it and copies it into the sandbox. The
     * result is handled like a gallery result, except that the cache is cleared before the result
     * is saved.
     */
    fun crop(option: UCrop.Options): PicSelector {
        if (act == null) {
            PictureSelector.create(frag)
        } else {
            PictureSelector.create(act as Context)
        }.openGallery(SelectMimeType.ofImage())
            .isDisplayCamera(true)
            .setMaxSelectNum(1)
            .isMaxSelectEnabledMask(true)
            .setImageEngine(PictureGlideEngine.createGlideEngine())
            .setCropEngine { fragment, srcUri, destinationUri, dataSource, requestCode ->
                val uCrop = UCrop.of(srcUri, destinationUri, dataSource).apply {
                    setImageEngine(object : UCropImageEngine {
                        override fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
                            GlideUtils.load(imageView!!, url)
                        }

                        override fun loadImage(
                            context: Context?,
                            url: Uri?,
                            maxWidth: Int,
                            maxHeight: Int,
                            call: UCropImageEngine.OnCallbackListener<Bitmap>?
                        ) {
                            // Glide decodes the bitmap at no more than maxWidth by maxHeight. A
                            // failed load passes null to UCrop's callback.
                            Glide.with(context!!).asBitmap().load(url).override(maxWidth, maxHeight)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        call?.onCall(resource)
                                    }

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        call?.onCall(null)
                                    }

                                    override fun onLoadCleared(placeholder: Drawable?) {}
                                })
                        }
                    })
                    // The caller's options are applied after the image engine, on the same UCrop
                    // builder.
                    withOptions(option)
                }
                // Prefers the class's Activity. Otherwise it uses the fragment's context, which
                // requireContext throws for if the fragment is detached.
                val crContext = act ?: fragment.requireContext()
                uCrop.start(crContext, fragment, requestCode)
            }
            .setCompressEngine(CompressFileEngine { act, list, call ->
                Luban.with(act).load(list)
                    .ignoreBy(100).setCompressListener(
                        object : OnNewCompressListener {
                            override fun onStart() {}

                            override fun onSuccess(source: String?, compressFile: File?) {
                                call?.onCallback(source, compressFile?.absolutePath)
                            }

                            override fun onError(source: String?, e: Throwable?) {
                                call?.onCallback(source, null)
                            }
                        }
                    )
                    .launch()

            })
            .setSandboxFileEngine { act, srcPath, req, call ->
                val sPath = SandboxTransformUtils.copyPathToSandbox(act, srcPath, req)
                call?.onCallback(srcPath, sPath)
            }
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                override fun requestPermission(
                    fragment: Fragment?,
                    permissionArray: Array<String>?,
                    call: OnRequestPermissionListener?
                ) {
                    val perms = Array(permissionArray?.size ?: 0) { permissionArray!![it] }
                    val per = if (fragment != null) {
                        PermissionTools.get(fragment)
                    } else {
                        PermissionTools.get((act as Context))
                    }
                    PermissionTools.permissionArrays(per, perms)
                        .request { _, deniedList ->
                            call?.onCall(permissionArray, deniedList.isEmpty())
                        }
                }

                override fun hasPermissions(fragment: Fragment?, permissionArray: Array<String>?): Boolean {
                    if (permissionArray == null) {
                        return true
                    }
                    val context = fragment?.context ?: ActivityUtils.getTopActivity()
                    return PermissionUtil.hasPermissions(context, *permissionArray)
                }
            })
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {}

                override fun onResult(result: ArrayList<LocalMedia>?) {
                    uploadedUrls = null
                    if (isSaveResult) {
                        selResult = result
                    }
                    if (isUpload) {
                        loadUrl(result) { url ->
                            urlListener?.invoke(url, result ?: arrayListOf())
                        }
                    } else {
                        result?.let {
                            urlListener?.invoke(null, it)
                            _mediasListener?.invoke(it)
                        }
                    }
                }
            })
        return this
    }

    /**
     * Uploads the saved selection. If nothing has been saved, selResult is null and the listener
     * gets null with no request sent.
     */
    fun upload(uploadListener: ((url: String?) -> Unit)) {
        loadUrl(selResult, uploadListener)
    }

    /**
     * The comma-joined URLs from the last successful upload, or null. It is written after every
     * successful upload but read only when isSaveResult is true.
     */
    private var uploadedUrls: String? = null
    /**
     * Every path invokes uploadListener exactly once, either directly or from the request's
     * success or error callback.
     */
    private fun loadUrl(images: ArrayList<LocalMedia>?, uploadListener: ((url: String?) -> Unit)) {
        if (images.isNullOrEmpty()) {
            uploadListener(null)
            return
        }
        if (isSaveResult) {
            // When results are saved, the URL string from the last upload is reused and no request
            // is sent. The gallery, video and crop result handlers and remove() clear it, so a
            // changed selection always uploads again.
            if (uploadedUrls != null) {
                uploadListener(uploadedUrls)
                return
            }
        }
        // Uses each item's availablePath, which for these picks can be the compressed, cropped or
        // sandbox copy that the library produced.
        val files = arrayListOf<String>()
        for (it in images) {
            files.add(it.availablePath)
        }
        // Every file goes into a multipart part under the single field name "files[]".
        val parts = PartUtils.parts("files[]", files)
        // The first lambda handles a successful response and the second handles a failure; each
        // ends by invoking uploadListener.
        RetrofitUtils.api(Api::class.java).upload("", parts).start({ res ->
            val sbuilder = StringBuilder()
            // Reads the response data as JSON and expects an "uploadFile" array. If it is missing,
            // a parse-error toast is shown and null is returned, leaving the cache untouched.
            val imgs = JUtils.getJJsonArr(JSONObject(res.data), "uploadFile")
            if (imgs == null) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.PARSE_ERROR))
                uploadListener.invoke(null)
            } else {
                val len = imgs.length()
                // A comma goes after every entry except the last. For example, entries a, b, c
                // become "a,b,c", and a single entry gets no comma.
                for (i in 0 until len) {
                    sbuilder.append(imgs.getString(i))
                    if (i < imgs.length() - 1) {
                        sbuilder.append(",")
                    }
                }
                val url = sbuilder.toString()
                uploadedUrls = url
                uploadListener.invoke(url)
            }
        }, {
            // Shows the server message when there is one. The listener gets null and uploadedUrls
            // keeps its previous value.
            if (it?.msg != null) {
                ToastUtils.showShort(it.msg)
            }
            uploadListener.invoke(null)
        })
    }

    /**
     * For example, 1f, 1f, 400, 400 gives a square crop frame, and UCrop scales the output to fit
     * within 400×400.
     */
    private fun buildOptions(aspectW: Float, aspectH: Float, sizeW: Int, sizeH: Int): UCrop.Options {
        return UCrop.Options().apply {
            isDragCropImages(true)
            isCropDragSmoothToCenter(true)
            setCompressionQuality(50) //剪切后会质量丢失 不能太低
            // Caps the bitmap size UCrop decodes for editing, separately from the result size set
            // by withMaxResultSize.
            setMaxBitmapSize(8000)
            withAspectRatio(aspectW, aspectH)
            withMaxResultSize(sizeW, sizeH)
            setStatusBarColor(Color.WHITE)
            isDarkStatusBarBlack(true)
        }
    }
}
