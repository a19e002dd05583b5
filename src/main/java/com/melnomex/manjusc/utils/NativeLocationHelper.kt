/*
 * Provides one shared helper that takes a single fine-accuracy location fix from Android's
 * LocationManager and reverse-geocodes it. Both request methods follow the same path: check the
 * fine-location permission, pick the best enabled provider, ask for one update and, when it
 * arrives, run Geocoder and pass the location and results to the callback. A missing permission or
 * no enabled provider reports null at once. A geocoding failure still reports the location. The
 * two differ only in what geocoding returns: a city name, or up to ten addresses.
 */
package com.melnomex.manjusc.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import java.util.Locale

// 全局定位工具 (原生 Android LocationManager)
class NativeLocationHelper private constructor(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    companion object {
        @Volatile
        private var INSTANCE: NativeLocationHelper? = null

        /**
         * Double-checked locking on the volatile INSTANCE builds a single helper; it keeps the
         * application context, so passing an activity does not keep that activity alive.
         */
        fun getInstance(context: Context): NativeLocationHelper {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: NativeLocationHelper(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    @Suppress("MissingPermission")
    fun requestLocationWithAddress(onResult: (Location?, String?) -> Unit) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onResult(null, null)
            return
        }

        // Passing true limits the choice to enabled providers, so null means none is on and the
        // callback gets null at once.
        val provider = locationManager.getBestProvider(
            Criteria().apply { accuracy = Criteria.ACCURACY_FINE }, true
        )

        if (provider != null) {
            // With a null looper the update is delivered on the calling thread's looper, so this
            // must be called from a thread that has one, such as the main thread; no timeout is
            // set, so onResult waits until a fix arrives.
            locationManager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // 逆地理编码获取城市名称
                    val geocoder = Geocoder(context, Locale.getDefault())
                    // Geocoder runs synchronously inside the callback; an exception or an empty
                    // result gives a null city, while the location is still reported.
                    val city = try {
                        geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.locality
                    } catch (e: Exception) {
                        null
                    }
                    onResult(location, city)
                }
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            }, null)
        } else {
            onResult(null, null)
        }
    }

    @Suppress("MissingPermission")
    fun requestLocationAndAddress(onResult: (Location?, List<Address>) -> Unit) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onResult(null, emptyList())
            return
        }

        val provider = locationManager.getBestProvider(
            Criteria().apply { accuracy = Criteria.ACCURACY_FINE }, true
        )

        if (provider != null) {
            locationManager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    val geocoder = Geocoder(context, Locale.getDefault())
                    val addresses = try {
                        // Asks for up to 10 addresses; a null result or an exception becomes an
                        // empty list, so the callback always gets a non-null list.
                        geocoder.getFromLocation(location.latitude, location.longitude, 10)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList<Address>()
                    }
                    onResult(location, addresses ?: emptyList())
                }
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            }, null)
        } else {
            onResult(null, emptyList())
        }
    }
}
