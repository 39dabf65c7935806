/*
 * Names and logs gallery actions under the "GA" prefix. Each private object fixes a category code
 * and event name, and the companion GalleryTracker passes the built name to EventTracker's
 * logEvent. Every method except trackOpenPictureAlbum sends empty parameters; that one keeps a
 * single event name and picks its parameter bundle from the image source.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

import app.gallery.ImageContent.ImageSource
import params.AndroidParams
import params.EventParams
import params.InferenceParams
import params.TotalParams
import tracker.EventTracker

internal sealed class GalleryEvent(identifier: String = "GA",
                                   private val category: String,
                                   private val eventName: String) : AnalyticsEvent(identifier, category, eventName) {
    override fun getEventName() = eventName

    override fun getCategory() = category


    /**
     * Shares category "01" with OpenPictureEvent; the names "GA01_Picture_Enlarged" and
     * "GA01_Open_Picture" keep them apart.
     */
    private object PictureEnlargedEvent : GalleryEvent(category = "01", eventName = "Picture_Enlarged")
    private object GalleryOpenedEvent : GalleryEvent(category = "02", eventName = "Gallery")
    private object GalleryExitEvent : GalleryEvent(category = "03", eventName = "Gallery_Exit")
    private object OpenPictureEvent : GalleryEvent(category = "01", eventName = "Open_Picture")
    private object OpenPictureAlbumEvent : GalleryEvent(category = "05", eventName = "Open_Picture_Album")

    companion object GalleryTracker : EventTracker {

        fun trackPictureEnlarged(context: Context) {
            logEvent(context, PictureEnlargedEvent.fullName(), EventParams.empty())
        }

        fun trackGalleryOpen(context: Context) {
            logEvent(context, GalleryOpenedEvent.fullName(), EventParams.empty())
        }

        fun trackOpenPicture(context: Context) {
            logEvent(context, OpenPictureEvent.fullName(), EventParams.empty())
        }

        fun trackGalleryExit(context: Context) {
            logEvent(context, GalleryExitEvent.fullName(), EventParams.empty())
        }

        /**
         * Every logged call here uses "GA05_Open_Picture_Album". INFERENCE, TOTAL and ANDROID each
         * map to their own params object, and any other source falls into the empty else branch
         * and sends nothing.
         */
        fun trackOpenPictureAlbum(context: Context, type: ImageSource) {
            when (type) {
                ImageSource.INFERENCE -> logEvent(context, OpenPictureAlbumEvent.fullName(), InferenceParams.toBundle())
                ImageSource.TOTAL -> logEvent(context, OpenPictureAlbumEvent.fullName(), TotalParams.toBundle())
                ImageSource.ANDROID -> logEvent(context, OpenPictureAlbumEvent.fullName(), AndroidParams.toBundle())
                else -> {}
            }
        }

        /**
         * Forwards unchanged to EventTracker's implementation.
         */
        override fun logEvent(context: Context, event: String, params: Bundle) {
            super.logEvent(context, event, params)
        }
    }

}
