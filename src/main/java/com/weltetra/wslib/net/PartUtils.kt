package com.weltetra.wslib.net

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.net.URLConnection

object PartUtils {

    /**
     * One form part named [name] per file path, typed from the file name. Paths of missing files
     * are left out.
     */
    fun parts(name: String, paths: List<String>): List<MultipartBody.Part> =
        paths.map { File(it) }.filter { it.isFile }.map { file ->
            val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            MultipartBody.Part.createFormData(name, file.name, file.asRequestBody(mime.toMediaTypeOrNull()))
        }
}
