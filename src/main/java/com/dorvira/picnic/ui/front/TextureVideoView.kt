/*
 * Plays a muted video in a TextureView by pairing a MediaPlayer with a Surface built from the
 * view's SurfaceTexture. The view listens both to its own texture and to the player's prepare,
 * completion, error and info events. A surface is attached to the player either when the texture
 * becomes available or, if the surface came first, once the player is prepared, and attaching
 * starts playback. Calling playUri begins playback, and releaseResources frees both the Surface
 * and the player. PausableMediaPlayer remembers whether a surface is attached, so resuming only
 * restarts playback when there is somewhere to draw.
 */
package com.dorvira.picnic.ui.front

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnErrorListener
import android.media.MediaPlayer.OnInfoListener
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import app.util.Logger2

/**
 * TextureView that plays a muted video through a [MediaPlayer] rendering onto its surface, restarting it on completion.
 */
class TextureVideoView(
    context: Context,
    attributeSet: AttributeSet
) : TextureView(context, attributeSet), SurfaceTextureListener, OnPreparedListener, OnCompletionListener,
    OnErrorListener,
    OnInfoListener {

    private val logTag: String = TextureVideoView::class.java.simpleName

    private var videoUri: Uri? = null
    private var player: PausableMediaPlayer? = null
    private var surface: Surface? = null

    init {
        // Registering the view as its own listener lets the texture callbacks below create and
        // tear down the Surface.
        surfaceTextureListener = this
    }

    private fun createPlayer() {
        player = PausableMediaPlayer().apply {
            setVolume(0.0f, 0.0f) // Mute
            setOnPreparedListener(this@TextureVideoView)
            setOnCompletionListener(this@TextureVideoView)
            setOnErrorListener(this@TextureVideoView)
            setOnInfoListener(this@TextureVideoView)
            // With no URI, the player is built with its listeners but never prepared, so
            // onPrepared is never reached.
            videoUri?.let {
                setDataSource(context, it)
                // Preparation runs asynchronously, and onPrepared fires when it finishes.
                prepareAsync()
            }
        }
    }

    private fun releasePlayer() {
        player?.setSurface(null)
        player?.release()
        player = null
    }

    private fun releaseSurface() {
        surface?.release()
        surface = null
    }

    fun releaseResources() {
        releaseSurface()
        releasePlayer()
    }

    fun playUri(uri: Uri?) {
        // The old player is released first so that only one player renders to the surface. The
        // kept surface is handed to the new player once it is prepared.
        releasePlayer()
        videoUri = uri
        createPlayer()
    }

    fun pausePlayback() {
        player?.pauseIfPlaying()
    }

    fun resumePlayback() {
        player?.resumeIfAttached()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Calling start() from the completed state plays the video again from the beginning, which
        // loops it.
        mp?.start()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED    -> Logger2.warn(logTag, "Data source is not supported")
            MediaPlayer.MEDIA_ERROR_MALFORMED      -> Logger2.warn(logTag, "Data source malformed")
            MediaPlayer.MEDIA_ERROR_IO             -> Logger2.warn(logTag, "Data source error")
            MediaPlayer.MEDIA_ERROR_TIMED_OUT      -> Logger2.warn(logTag, "Data loading time out!")
            MediaPlayer.MEDIA_ERROR_UNKNOWN        -> Logger2.warn(logTag, "Media error occurred and is unknown")
            else                                   -> Logger2.warn(logTag, "Unknown error ($what:$extra)")
        }
        // Returning false marks the error as unhandled, and MediaPlayer then calls onCompletion,
        // which calls start() again.
        return false
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START           -> Logger2.warn(logTag, "Start of media buffering.")
            MediaPlayer.MEDIA_INFO_BUFFERING_END             -> Logger2.warn(logTag, "End of media buffering.")
            MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING          -> Logger2.warn(logTag, "Media is not properly interleaved.")
            MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING       -> Logger2.warn(logTag, "Media is too complex to decode it fast enough.")
            MediaPlayer.MEDIA_INFO_NOT_SEEKABLE              -> Logger2.warn(logTag, "Stream is not seekable.")
            MediaPlayer.MEDIA_INFO_METADATA_UPDATE           -> Logger2.warn(logTag, "New set of metadata is available.")
            else ->
                Logger2.warn(logTag, "Unknown playback info ($what:$extra).")

        }
        return false
    }

    /**
     * With no surface yet, the player starts without any video output, and a surface that arrives
     * later is attached by onSurfaceTextureAvailable.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        // A surface that was already available when this player was made is attached now, which
        // also starts it.
        surface?.let { player?.attachSurface(it) } ?: mp?.start()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // A new Surface is made each time the texture becomes available. It is attached here only
        // if a player already exists; a player made later gets it once prepared.
        surface = Surface(texture)
        player?.attachSurface(surface!!)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        // Ignored
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // The player is paused and detached before the Surface is released, so it never renders
        // into a released surface and resumeIfAttached stays inert.
        player?.detachSurface()
        releaseSurface()
        // Returning false means TextureView does not release the SurfaceTexture itself.
        return false
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        // Ignored
    }

    /**
     * MediaPlayer that tracks whether a surface is attached, so playback only resumes when one is
     */
    class PausableMediaPlayer : MediaPlayer() {

        /**
         * This is set by attachSurface, cleared by detachSurface and read by resumeIfAttached.
         */
        private var surfaceAttached: Boolean = false

        /**
         * Each method locks on the player, so the isPlaying checks and the calls that follow them
         * don't interleave across threads.
         */
        @Synchronized
        fun attachSurface(surface: Surface) {
            setSurface(surface)
            surfaceAttached = true
            if (!isPlaying) {
                start()
            }
        }

        @Synchronized
        fun detachSurface() {
            if (isPlaying) {
                pause()
            }
            setSurface(null)
            surfaceAttached = false
        }

        @Synchronized
        fun pauseIfPlaying() {
            if (isPlaying) {
                pause()
            }
        }

        @Synchronized
        fun resumeIfAttached() {
            // Without an attached surface, playback stays paused until a new texture attaches and
            // starts it.
            if (surfaceAttached && !isPlaying) {
                start()
            }
        }
    }

}
