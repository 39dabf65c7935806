/*
 * Defines one row of sky_inference_table: a nullable uid that Room auto-generates, plus media,
 * path, orientation, time and probability columns. The unique index lets one media_id appear under
 * different image paths but only once per path. The addedTime property maps to the taken_time
 * column.
 */
package app.inference.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "sky_inference_table", indices = [Index(value = ["image_path", "media_id"], unique = true)])
data class InferenceEntity (
    @PrimaryKey(autoGenerate = true)
    val uid: Long?,

    @ColumnInfo(name = "media_id")
    val mediaId: String,

    @ColumnInfo(name = "bucket_id")
    val bucketId: String,

    @ColumnInfo(name = "image_path")
    val imagePath: String,

    @ColumnInfo(name = "parent_path")
    val parentPath: String,

    @ColumnInfo(name = "image_orientation")
    val imageOrientation: Int,

    @ColumnInfo(name = "modified_time")
    val modifiedTime: Long,

    @ColumnInfo(name = "taken_time")
    val addedTime: Long,

    @ColumnInfo(name = "registered_time")
    val registeredTime: Long,

    @ColumnInfo(name = "probability")
    val probability: Float,
)
