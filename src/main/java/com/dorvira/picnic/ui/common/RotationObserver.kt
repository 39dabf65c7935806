/*
 * Debounces orientation readings into a stable orientation and fans it out to listeners stored by
 * integer key, together with the system rotation-lock setting. One shared instance comes from
 * obtain(), which also registers a settings observer. destroy() unregisters that observer and
 * clears the instance, so the next obtain() builds a fresh one with an empty listener map. Both a
 * committed orientation change and a change of the auto-rotate setting call every listener with
 * the last committed orientation and tilt.
 */
package com.dorvira.picnic.ui.common

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import com.dorvira.picnic.App
import orientation.Orientation
import orientation.OrientationManager
import app.util.Logger2

class RotationObserver : OrientationManager.RotationListener {

    interface RotationListener {
        fun onOrientationChanged(orientation: Orientation, angle: Float, rotationLocked: Boolean)
    }

    // Property Instance variables
    private var orientation: Orientation = Orientation.LANDING

    /**
     * Holds the tilt value recorded when the orientation was last committed, not an angle derived
     * from it.
     */
    private var orientationAngle = 0.0f

    private var rotationObserver: ContentObserver? = null

    private var rotationLocked = false

    /**
     * Keyed by caller-chosen ints; HashMap gives no fixed order of notification.
     */
    private val listeners: MutableMap<Int, RotationListener> = HashMap()
    private var pendingOrientation: Orientation = Orientation.LANDING
    /**
     * Counts repeated readings of pendingOrientation after its first sighting.
     */
    private var stableCount: Int = 0

    override fun onTiltChanged(orientation: Orientation, tilt: Float) {
        // A tilt of -1 is skipped entirely and neither resets nor advances the count.
        if (tilt == -1.0f) {
            return
        }

        if (pendingOrientation != orientation) {
            pendingOrientation = orientation
            stableCount = 0
        } else {
            stableCount++
        }

        // With a threshold of 2, a new orientation is committed on its third consecutive reading:
        // the first sets it pending at 0, then the count goes to 1, then to 2. Readings that match
        // the already committed orientation notify nobody.
        if (stableCount >= STABLE_THRESHOLD) {
            if (this.orientation != orientation) {
                this.orientation = orientation
                this.orientationAngle = tilt

                notifyListeners(orientation, tilt)
            }
        }
    }

    override fun onOrientationHeading(orientation: Orientation, heading: Int) {
        // doing nothing with this
    }

    /**
     * Add a new listener to receive the rotation event when occurred
     * @param listener add a new listener given key is not existing
     * @param key register an existing listener by its key
     */
    fun addListener(listener: RotationListener, key: Int) {
        // An existing key keeps its old listener, yet the passed listener still receives the
        // current state once below.
        if (!hasListener(key)) {
            listeners[key] = listener
        }

        // quickly push the event to only the new added listener.
        listener.onOrientationChanged(orientation, orientationAngle, rotationLocked)
    }

    fun removeListener(key: Int): Boolean {
        return listeners.remove(key) != null
    }

    private fun notifyListeners(orientation: Orientation, angle: Float) {
        listeners.forEach { (_, value) ->
            value.onOrientationChanged(orientation, angle, rotationLocked)
        }
    }

    private fun hasListener(key: Int): Boolean {
        return listeners[key] != null
    }

    private fun isSystemRotationLocked(): Boolean {
        // Auto-rotate off counts as locked; this is setting value 0, which is also the default
        // when the setting is absent.
        return Settings.System.getInt(App.getAppContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0
    }

    private fun registerRotationObserver() {

        rotationLocked = isSystemRotationLocked()
        Logger2.verbose(TAG, "initRotationObserver: $rotationLocked")

        val handler = App.mainHandler
        // Created on the main handler, so onChange runs on the main thread.
        rotationObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                rotationLocked = isSystemRotationLocked()

                notifyListeners(orientation, orientationAngle)

                Logger2.verbose(TAG, "onChange: $rotationLocked")
            }
        }

        // The true argument also reports changes to URIs below the setting's URI.
        App.getAppContext().contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), // only this item
            true,
            rotationObserver!!
        )
    }

    private fun unregisterRotationObserver(context: Context) {
        Logger2.info(TAG, "unregisterMediaObserver: Thread is ${Thread.currentThread().name}")

        // The field stays set after unregistering; destroy() drops the whole instance instead.
        rotationObserver?.let { observer ->
            context.contentResolver.unregisterContentObserver(observer)
        }
    }

    companion object {
        private val TAG: String = RotationObserver::class.java.simpleName

        private const val STABLE_THRESHOLD = 2 // number of times the orientation has not been changed

        private var instance: RotationObserver? = null

        /**
         * Unregisters the observer and drops instance, so the next obtain() makes and registers a
         * new one.
         */
        fun destroy() {
            if (instance != null) {
                instance?.unregisterRotationObserver(App.getAppContext())
                instance = null
            } else {
                // Calling destroy() without a live instance only logs.
                Logger2.warn(TAG, "destroyListener: Failed to unregister RotationObserver !!!")
            }
        }

        /**
         * Singleton function accessor
         */
        fun obtain(): RotationObserver {
            // The settings observer is registered once, when the instance is created; later calls
            // return the same object.
            return instance ?: kotlin.run {
                instance = RotationObserver()
                instance!!.registerRotationObserver()

                return instance!!
            }
        }
    }
}
