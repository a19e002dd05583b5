/*
 * Wraps Android location services in a singleton: it asks for the location permissions, reads or
 * streams device fixes, turns coordinates into addresses and queries a remote address and
 * place-search API. The permission-guarded entry points update and startDoStart write their result
 * into the shared location field. getDefLocation also fills that field, with a 0,0 placeholder, so
 * whichever runs first decides what later calls see. Once startDoStart has run, isLastLocation
 * makes start answer from that cache. Address lookups use the platform Geocoder, while
 * getLocationInfo tries the remote API first and falls back to getAddress.
 */
package com.weltetra.wslib

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get
import com.weltetra.wslib.ui.popup.Alert
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.permission.PermissionLists
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Locale
import org.json.JSONObject

object LocationUtils {
    /**
     * Created on first use from the application context, so it does not hold an Activity.
     */
    private val manager : LocationManager by lazy {
        Utils.getApp()
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    private val geocoder:Geocoder by lazy {
        Geocoder(Utils.getApp())
    }

    /**
     * Set to true by startDoStart whether or not permission was granted, and nothing in this
     * object clears it, so start queries only once per process and afterwards returns the cached
     * location.
     */
    private var isLastLocation = false
    /**
     * Guards update against registering a second GPS listener. It is set only inside the grant
     * callback, so calls made before the user answers each still issue a permission request.
     */
    internal var isStartUpdate = false
    // Requests continuous GPS updates once the location permissions are granted
    fun update(listener: LocationListener){
        if(isStartUpdate){
            return
        }
        PermissionTools.get(ActivityUtils.getTopActivity() ?: Utils.getApp())
            .permission(PermissionLists.getAccessFineLocationPermission())
            .permission(PermissionLists.getAccessCoarseLocationPermission())
            .request{_,deniedList->
                if(deniedList.isEmpty()){
                    val locationListener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            listener.onLocationChanged(location)
                        }
                    }
                    isStartUpdate = true
                    // Delivers the last known fix at once, before the first GPS update arrives.
                    // This also replaces the shared cached location, with null when no provider
                    // has a fix.
                    location = gpsLocation()
                    if(location != null){
                        listener.onLocationChanged(location!!)
                    }
                    // Asks for GPS fixes at most every 1000 ms and only after a move of 10 metres.
                    // The wrapper object is not kept, and nothing in this object unregisters it.
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10f, locationListener)
                }else{
                    // On denial the caller gets getDefLocation: the cached fix if one exists,
                    // otherwise the 0,0 placeholder.
                    listener.onLocationChanged(getDefLocation())
                }
            }
    }

    /**
     * Does the permission request and the one-shot read for start. The result is stored in
     * location before listener runs, so later start calls can return it directly.
     */
    private fun startDoStart(listener: (Location) -> Unit) {
        PermissionTools.get(ActivityUtils.getTopActivity() ?: Utils.getApp())
            .permission(PermissionLists.getAccessFineLocationPermission())
            .permission(PermissionLists.getAccessCoarseLocationPermission())
            .request{_,deniedList->
                isLastLocation = true
                if(deniedList.isEmpty()){
                    // If no enabled provider has a last known fix, getDefLocation supplies any
                    // earlier cached value or creates the placeholder, so listener(location!!)
                    // below gets a non-null value.
                    location = gpsLocation() ?: getDefLocation()
                }else{
                    location = getDefLocation()
                }
                listener(location!!)
            }
    }
    /**
     * Delivers one location to listener: the cached one after the first lookup. Otherwise it
     * checks that GPS or network positioning is on and, if both are off, asks the user to open the
     * location settings.
     */
    fun start(listener: (Location) -> Unit) {
        if(isLastLocation){
            listener(location!!)
            return
        }
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            // Only an answer of 1 continues. Any other answer returns without calling listener, so
            // the caller gets no location at all.
            Alert.show(ActivityUtils.getTopActivity() ?: Utils.getApp(), message = "检测到定位权限未开启，是否打开！", popupListener = { _, vb ->
                vb.cancel.text = "拒绝"
                vb.confirm.text = "打开"
            }) { i ->
                if (i == 1) {
                    // Resume the lookup once the user comes back from the location settings
                    if(ActivityUtils.getTopActivity() is LifecycleOwner){
                        val lifecycleOwner = ActivityUtils.getTopActivity() as LifecycleOwner
                        // Registered before the settings screen opens below, so the resume after
                        // returning runs the lookup. Until a provider is on, each resume repeats
                        // the check; the observer is removed once the lookup runs.
                        lifecycleOwner.lifecycle.addObserver(object :DefaultLifecycleObserver{
                            override fun onResume(owner: LifecycleOwner) {
                                super.onResume(owner)
                                if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                                    "定位权限未开启~".toast()
                                    return
                                }
                                owner.lifecycle.removeObserver(this)
                                startDoStart(listener)
                            }

                            // Drops the observer along with the activity, so a user who never
                            // turns a provider on does not leave it registered.
                            override fun onDestroy(owner: LifecycleOwner) {
                                super.onDestroy(owner)
                                owner.lifecycle.removeObserver(this)
                            }

                        })
                    } else {
                        // With no lifecycle to watch, the lookup simply runs 4000 ms later,
                        // whether or not the user has turned a provider on by then.
                        ThreadUtils.runOnUiThreadDelayed({
                            startDoStart(listener)
                        }, 4000)
                    }
                    ActivityUtils.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }
            return
        }
        startDoStart(listener)
    }

    private var location : Location? = null
    /**
     * Picks the most precise last known fix across the enabled providers, where a smaller accuracy
     * value means a tighter radius. For example, fixes with accuracy 5 from GPS and 30 from
     * network return the GPS one.
     */
    fun gpsLocation(): Location? {
        val providers = manager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val l = manager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }
        if (bestLocation == null) {
            // Reached only when no enabled provider had a fix. It asks for the best enabled
            // provider under coarse, low-power criteria and returns that provider's last known
            // fix, which may still be null.
            val cr = Criteria()
            cr.accuracy = Criteria.ACCURACY_COARSE
            cr.isAltitudeRequired = false //设置是否需要海拔信息
            cr.isBearingRequired = false //设置是否需要方位信息
            cr.isCostAllowed = true //设置是否允许运营商收费
            cr.powerRequirement = Criteria.POWER_LOW //设置对电源的需求
            val bestProvider = manager.getBestProvider(cr, true)
            if (!StringUtils.isEmpty(bestProvider)) {
                return manager.getLastKnownLocation(bestProvider!!)
            }
        }
        return bestLocation
    }

    /**
     * Lazily fills the shared cache with a Location at latitude and longitude 0.0 under provider
     * "unknown". A non-null cached fix is returned unchanged, and once stored, the placeholder is
     * what every later call returns until something overwrites location.
     */
    fun getDefLocation() : Location {
        if(location == null){
            location = Location("unknown").apply {
                latitude = 0.0
                longitude = 0.0
            }
        }
        return location!!
    }


    /**
     * Same selection as the first pass of gpsLocation, but without the Criteria fallback and
     * without touching the cached location.
     */
    fun lastLocation(): Location? {
        val providers = manager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val l = manager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || bestLocation.accuracy > l.accuracy) {
                bestLocation = l
            }
        }
        return bestLocation
    }


    //只管查询，调用方自己处理为空的情况
    fun getAddress(latitude: Double, longitude: Double, maxResult : Int = 1, listener : (List<Address>)->Unit){
        // API 33 and above use the asynchronous Geocoder overload. Older levels make the blocking
        // call on an IO thread and deliver on the main thread, with a null result or a failed lookup
        // turned into an empty list.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            geocoder.getFromLocation(
                latitude,
                longitude,
                maxResult,
                listener
            )
        } else {
           // The Observable emits once and never completes. An exception from the blocking lookup
           // reaches the error Consumer and becomes an empty list.
           Observable.create<List<Address>> {
                it.onNext(geocoder.getFromLocation(latitude, longitude, maxResult) ?: emptyList())
            }.subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(Consumer { listener(it) }, Consumer { listener(emptyList()) })
        }
    }

    //只管查询，调用方自己处理为空的情况
    fun getAddress(location: Location,maxResult : Int = 10, listener : (List<Address>)->Unit = {}){
        // Same API-level split as the coordinate overload above. maxResult defaults to 10 and the
        // listener to a no-op, so a call without a listener only runs the lookup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                maxResult,
                listener
            )
        } else {
            Observable.create<List<Address>> {
                it.onNext(geocoder.getFromLocation(location.latitude, location.longitude, maxResult) ?: emptyList())
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { listener(it) }, Consumer { listener(emptyList()) })
        }
    }

    //只管查询，调用方自己处理为空的情况
    fun getAddress(name : String, maxResult : Int = 20, listener : (List<Address>)->Unit = {}){
        // Forward geocoding by place name, up to 20 results by default, with the same split
        // between the asynchronous and the IO-thread path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            geocoder.getFromLocationName(
                name,
                maxResult,
                listener
            )
        } else {
            Observable.create<List<Address>> {
                it.onNext(geocoder.getFromLocationName(name, maxResult) ?: emptyList())
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { listener(it) }, Consumer { listener(emptyList()) })
        }
    }

    /**
     * Resolves coordinates to an Address through the remote address endpoint, sending tk with the
     * query. The query is a single-quoted JSON-like string: longitude 116.4 and latitude 39.9 give
     * {'lon':116.4,'lat':39.9,'ver':1}.
     */
    fun getLocationInfo(tk : String, location: Location, block : (Address)->Unit ){
        RetrofitUtils.api(Api::class.java).address("{'lon':${location.longitude},'lat':${location.latitude},'ver':1}",tk)
            .get(onSuccess = {
                val json = JSONObject(it)
                block(Address(Locale.getDefault()).apply {
                    // Each field is read by JUtils.parse along the listed keys, from text that
                    // json re-serializes for every call.
                    featureName = JUtils.parse(json.toString(), String::class.java, "addressComponent", "poi")
                    setAddressLine(0, JUtils.parse(json.toString(), String::class.java, "formatted_address"))
                    adminArea = JUtils.parse(json.toString(), String::class.java, "addressComponent", "province")
                    subAdminArea = JUtils.parse(json.toString(), String::class.java, "addressComponent", "county")
                    // Coordinates keep the queried location's values when parse yields null, while
                    // the text fields take whatever parse returns.
                    latitude = JUtils.parse<Double>(json.toString(), Double::class.javaObjectType, "location", "lat") ?: location.latitude
                    longitude = JUtils.parse<Double>(json.toString(), Double::class.javaObjectType, "location", "lon") ?: location.longitude
                    countryName = JUtils.parse(json.toString(), String::class.java, "addressComponent", "nation")
                    thoroughfare = JUtils.parse(json.toString(), String::class.java, "addressComponent", "road")
                    locality = JUtils.parse(json.toString(), String::class.java, "addressComponent", "city")
                })
            }, onResponse = { _ ->
                // Fall back to the system geocoder
                getAddress(location) { list ->
                    list.firstOrNull()?.let { block(it) }
                }
        })
    }

    /**
     * Element type of the list that search passes to block; the response is mapped into a list of
     * these through the TypeToken built in search.
     */
    data class PoiAddress(
        val address: String,
        val distance: String,
        val hotPointID: String,
        val lonlat: String,
        val name: String,
        val phone: String,
        val poiType: String,
        val source: String
    )

    /**
     * Searches the remote place service around location. When the request's onResponse callback
     * runs, block receives an empty list instead of results.
     */
    fun search(key: String, location: Location,tk :String,block : (List<PoiAddress>)->Unit ) {
        /**
         * JSONObject.quote escapes the keyword, so quotes or backslashes in it stay inside its
         * string value. The other fields are fixed, and pointLonlat puts longitude first, e.g.
         * '116.4,39.9'.
         */
        RetrofitUtils.api(Api::class.java).search("{" +
                "'keyWord':" + JSONObject.quote(key) + "," +
                "'level':12," +
                "'queryRadius':5000," +
                "'pointLonlat':'"+location.longitude+","+location.latitude+"'," +
                "'queryType':3," +
                "'start':0," +
                "'count':30}",tk)
            .get(type = object : TypeToken<List<PoiAddress>>() {}.type, onResponse = {
                block(emptyList())
            }){ list: List<PoiAddress> ->
                block(list)
            }
    }
}
