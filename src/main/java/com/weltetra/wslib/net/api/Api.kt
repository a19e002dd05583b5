/*
 * Declares the backend endpoints as Retrofit methods. Each annotation gives the HTTP method and a
 * relative path, resolved against the base URL of the Retrofit instance that implements this
 * interface. Parameters go out as query strings (@Query), form fields (@Field) or multipart parts
 * (@Part). Each call returns an ApiCall typed by the reply's data.
 */
package com.weltetra.wslib.net.api

import com.weltetra.wslib.LocationUtils
import com.weltetra.wslib.LoginUtils
import com.weltetra.wslib.PayUtils
import com.weltetra.wslib.WSUtils
import com.weltetra.wslib.net.ApiCall
import com.weltetra.wslib.vip.VipProduct
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The wslib backend. Each call answers {"code","msg","data"}; the type argument is the data's.
 */
interface Api {

    @GET("ws/login/types")
    fun loginType(): ApiCall<List<LoginUtils.LoginType>>

    /**
     * This is a POST with no parameters; without form encoding the request carries an empty body.
     */
    @POST("ws/login/visitor")
    fun visitorsLogin(): ApiCall<String>

    @GET("ws/user/info")
    fun getUserInfo(): ApiCall<LoginUtils.UserData>

    @FormUrlEncoded
    @POST("ws/login/wechat")
    fun wechatLogin(@Field("code") code: String): ApiCall<String>

    @FormUrlEncoded
    @POST("ws/login/sms")
    fun loginBySms(@Field("phone") phone: String, @Field("code") code: String): ApiCall<String>

    /**
     * Both values share one form body: token=…&carrier=….
     */
    @FormUrlEncoded
    @POST("ws/login/onekey")
    fun onKeyLogin(@Field("token") token: String, @Field("carrier") carrier: String): ApiCall<String>

    @GET("ws/vip/list")
    fun vipList(): ApiCall<List<VipProduct>>

    /**
     * This takes the same functionCode field as freePointUse; only the path differs.
     */
    @FormUrlEncoded
    @POST("ws/point/vip")
    fun vipPointUse(@Field("functionCode") code: String): ApiCall<String>

    @FormUrlEncoded
    @POST("ws/point/free")
    fun freePointUse(@Field("functionCode") code: String): ApiCall<String>

    @FormUrlEncoded
    @POST("ws/free/use")
    fun freeUse(@Field("useKey") key: String): ApiCall<String>

    /**
     * [dir] names the folder the files go to; empty for the default one.
     */
    @Multipart
    @POST("ws/upload")
    fun upload(@Query("dir") dir: String, @Part parts: List<MultipartBody.Part>): ApiCall<String>

    /**
     * Reverse geocoding: [postStr] holds lon and lat, [tk] is the map service key.
     */
    @GET("ws/geocoder")
    fun address(@Query("postStr") postStr: String, @Query("tk") tk: String): ApiCall<String>

    /**
     * Places matching a key word around a point, as described by [postStr].
     */
    @GET("ws/search")
    fun search(@Query("postStr") postStr: String, @Query("tk") tk: String): ApiCall<List<LocationUtils.PoiAddress>>

    @GET("ws/app/info")
    fun appInfo(): ApiCall<WSUtils.AppInfo>

    @GET("ws/pay/methods")
    fun payMethods(): ApiCall<List<PayUtils.PayMethod>>

    /**
     * The reply's data is parsed into PayUtils.Order rather than a plain String.
     */
    @FormUrlEncoded
    @POST("ws/pay/order")
    fun createOrder(@Field("productId") productId: String, @Field("payType") payType: String): ApiCall<PayUtils.Order>

    @FormUrlEncoded
    @POST("ws/log/event")
    fun eventLog(@Field("event") event: String): ApiCall<String>

    /**
     * Like visitorsLogin, this is a POST sent without parameters.
     */
    @POST("ws/log/login")
    fun loginLog(): ApiCall<String>
}
