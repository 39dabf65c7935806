/*
 * Tracks the device position through GPS and network location updates and exposes the last fix as
 * decimal degrees, DMS strings and hemisphere letters. Construction and refreshLocation re-check
 * location permission and the position-saving setting. They start updates when both allow and stop
 * them when the setting is off. The first location received stores the coordinates, marks a fix
 * and cancels all updates, so a newer position needs another refreshLocation call.
 * isGpsInfoAvailable requires permission, a fix, an enabled provider and the setting.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.navigation.intents.PermissionRequester
import app.util.Logger2
import com.dorvira.picnic.App
import kotlin.math.abs

@Suppress("MemberVisibilityCanBePrivate", "unused")
class GpsInfo (
    private val context: Context
) : LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private var hasPermission = false
    private var hasLocationFix = false

    /**
     * Prevents registering the listener twice; stopTracking clears it so a later refresh can
     * request again.
     */
    private var updatesRequested = false

    /**
     * Both stay 0.0 until the first fix, so check isGpsInfoAvailable before relying on them.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    private fun removeUpdates(){
        locationManager?.removeUpdates(this)
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates(): Boolean{
        try{
            return locationManager?.let {
                // Updates arrive at most every 5000 ms and after 5 m of movement, and both
                // providers report to this same listener.
                it.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 5f, this)
                it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 5f, this)
                true
            }?: false
        }catch (e: SecurityException){
            e.printStackTrace()
        }
        return false
    }

    @Synchronized
    private fun toDmsString(value: Double): String{
        // Builds degrees/minutes/seconds rationals with seconds scaled by 1000 and the sign
        // dropped, which the Ref getters supply instead; e.g. 37.5 gives 37 degrees, then
        // 37.5*60-37*60=30 minutes, then 0 seconds, so "37/1,30/1,0/1000,".
        var coordinate = abs(value)
        val degrees = coordinate.toInt()
        coordinate = coordinate * 60 - degrees * 60.0
        val minutes = coordinate.toInt()
        coordinate = coordinate * 60 - minutes * 60.0
        val seconds = (coordinate * 1000).toInt()

        val sb = StringBuilder(20)
        sb.setLength(0)
        sb.append(degrees)
            .append("/1,")
            .append(minutes)
            .append("/1,")
            .append(seconds)
            .append("/1000,")

        return sb.toString()
    }

    init {
        refresh()
    }

    fun refreshLocation(){
        refresh()
    }

    @SuppressLint("MissingPermission")
    private fun refresh(){
        hasPermission = PermissionRequester.LocationPermission().hasPermissions(context)
        val hasPositionInfo = App.config.positionInfoSave
        // Permission is re-read on every call; if the setting is on but permission is missing, or
        // updates are already requested, nothing changes.
        if (hasPermission && !updatesRequested && hasPositionInfo) {
            updatesRequested = requestUpdates()
        } else if(!hasPositionInfo) {
            stopTracking()
        }
    }

    fun getLatitudeDms(): String {
        return toDmsString(latitude)
    }

    fun getLongitudeDms(): String {
        return toDmsString(longitude)
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    /**
     * 위치 정보 가져오기 가능 여부
     */
    fun isGpsInfoAvailable(): Boolean{
        val gpsProviderAvailable = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
        val providerAvailable = gpsProviderAvailable || (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false)
        Logger2.verbose(TAG, "isGpsInfoAvailable: $hasLocationFix, $providerAvailable, ${App.config.positionInfoSave}" )
        Logger2.verbose(TAG, "isGpsInfoAvailable: Location Permission -  $hasPermission")
        return hasPermission && hasLocationFix && providerAvailable && App.config.positionInfoSave
    }

    fun getLatitudeRef(): String {
        return if (latitude < 0.0) "S" else "N"
    }

    fun getLongitudeRef(): String {
        return if (longitude < 0.0) "W" else "E"
    }

    fun stopTracking(){
        removeUpdates()
        updatesRequested = false
    }

    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
        hasLocationFix = true

        Logger2.verbose(TAG, "onLocationChanged: $latitude x $longitude")

        stopTracking()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    companion object {
        private val TAG = GpsInfo::class.java.simpleName
    }
}
