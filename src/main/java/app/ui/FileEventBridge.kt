/*
 * Receives ImageSaver save callbacks and forwards them to App.filterModel listener lists, with
 * each dispatch posted to App.mainHandler. A save start notifies the file-save listeners. A
 * completed save notifies the file-open listeners and then records five analytics events. An error
 * notifies the file-tag listeners, passing the error text as the tag. Processing and filtered
 * callbacks do nothing, and instances come only from create() because the constructor is private.
 */
package app.ui

import app.analytics.EditEvent
import app.analytics.FilterAdjustEvent
import app.bitmap.ImageSaver
import app.tracker.SaveTracker
import com.dorvira.picnic.App

class FileEventBridge private constructor() : ImageSaver.SaveListener {

    companion object {
        fun create(): FileEventBridge {
            return FileEventBridge()
        }

        private fun dispatchFileOpened(path: String) {
            // Model listeners run before the analytics events are recorded, once the file exists.
            App.filterModel.notifyFileOpened(path)

            EditEvent.trackSave(App.getAppContext())
            EditEvent.trackNone(App.getAppContext())
            FilterAdjustEvent.trackAdjustColorAndSky(App.getAppContext())
            FilterAdjustEvent.trackCurrentFilter(App.getAppContext())
            SaveTracker.Events.onFileSaved(App.getAppContext())
        }

        private fun dispatchFileSaved(path: String) {
            App.filterModel.notifyFileSaved(path)
        }

        private fun dispatchFileTagged(path: String, tag: String?) {
            App.filterModel.notifyFileTagged(path, tag)
        }
    }

    override fun onStart(filePath: String) {
        // Posted to App.mainHandler, so listeners run later on that handler's thread rather than
        // inside the saver callback.
        App.mainHandler.post {
            dispatchFileSaved(filePath)
        }
    }

    override fun onProcessing(filePath: String) {

    }

    override fun onFiltered(fileName: String) {

    }

    /**
     * Only the path reaches the listeners; the time argument is dropped.
     */
    override fun onSaved(filePath: String, time: Long) {
        App.mainHandler.post {
            dispatchFileOpened(filePath)
        }
    }

    /**
     * The error text, which may be null, fills the tag slot, and FilterModel hands it to listeners
     * as oldPath.
     */
    override fun onError(filePath: String, error: String?) {
        App.mainHandler.post {
            dispatchFileTagged(filePath, error)
        }
    }
}
