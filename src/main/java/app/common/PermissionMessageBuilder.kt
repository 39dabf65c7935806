/*
 * Joins one description string per requested permission into a single comma-separated message.
 */
package app.common

import android.Manifest
import com.dorvira.picnic.App
import com.dorvira.picnic.R

object PermissionMessageBuilder {

    fun buildMessage(list: List<String>): StringBuilder {
        val message = StringBuilder("")

        if(list.isEmpty()) return message

        // Every entry appends ", " even when unmatched, so an unknown permission leaves an empty
        // slot; e.g. [CAMERA, READ_EXTERNAL_STORAGE] yields camera text, ", ", gallery text.
        list.forEach{ perm ->
            when(perm){
                Manifest.permission.CAMERA ->{
                    message.append(App.getString(R.string.permission_camera_drescription))
                }
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES -> {
                    message.append(App.getString(R.string.permission_gallery_drescription))
                }
            }
            message.append(", ")
        }

        // Drops the final ", "; the empty-list return above ensures at least two characters exist
        // here.
        return message.delete(message.length - 2, message.length)
    }
}
