/*
 * Stores sky-inference results in a Room table and presents them as one virtual image folder.
 * saveInference turns a PicnicSkyInference into a row, loadFolders maps rows back to ImageContent,
 * and getFolderResult summarizes the same rows as an ImageFolder. Every read passes its
 * probability and registered-time pair straight to the DAO. The class is both the Room database
 * and the repository, so a working instance comes from create.
 */
package com.dorvira.picnic.arch.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.inference.db.InferenceDao
import app.inference.db.InferenceEntity
import app.gallery.ImageContent
import app.gallery.ImageFolder
import app.gallery.PicnicSkyInference
import repository.SkyInferenceRepository

@Database(entities = [InferenceEntity::class], version = 3)
abstract class PicnicSkyInferenceRepositoryImpl : RoomDatabase(), SkyInferenceRepository {

    companion object {
        /**
         * Builds with the application context so the database keeps no shorter-lived context. Each
         * call returns a new database object.
         */
        fun create(context: Context): PicnicSkyInferenceRepositoryImpl {
            return Room
                .databaseBuilder(
                    context.applicationContext,
                    PicnicSkyInferenceRepositoryImpl::class.java,
                    "picnic_sky_inference_database"
                )
                .build()
        }
    }

    abstract fun getDao(): InferenceDao

    /**
     * Every row gets the same fixed bucket id and parent path, which getFolderResult also uses, so
     * all stored results appear as one folder.
     */
    private fun InferenceEntity.toFolderContent() =
        ImageContent(
            mediaId = mediaId,
            source = ImageContent.ImageSource.INFERENCE,
            bucketId = "picnic_sky_folder_bucket",
            path = imagePath,
            parentPath = "picnic_sky_folder_path",
            modifiedDate = modifiedTime,
            addedDate = addedTime,
            orientation = imageOrientation
        )

    /**
     * Returns null when there is no source image, and saveInference then stores nothing. uid stays
     * null so the table's autoincrement key assigns it. registeredTime is in whole seconds, so
     * 12_345 ms becomes 12.
     */
    private fun PicnicSkyInference.toInferenceRecord(): InferenceEntity? {
        return sourceImage?.let { image ->
            InferenceEntity(
                uid = null,
                mediaId = image.mediaId,
                bucketId = image.bucketId,
                imagePath = image.path,
                parentPath = image.parentPath,
                imageOrientation = image.orientation,
                addedTime = image.addedDate,
                modifiedTime = image.modifiedDate,
                registeredTime = System.currentTimeMillis() / 1000,
                probability = probability
            )
        }
    }

    override fun loadFolders(
        probability: Float,
        registeredTime: Long
    ): List<ImageContent> =
        getDao().queryAll(probability, registeredTime).map { it.toFolderContent() }

    override fun saveInference(inference: PicnicSkyInference) {
        inference.toInferenceRecord()?.let {
            getDao().insert(it)
        }
    }

    override fun removeFolder(folder: ImageContent) {
        // Deletes by media id alone; the image path is not passed.
        getDao().remove(folder.mediaId)
    }

    override fun getFolderResult(
        probability: Float,
        registeredTime: Long
    ): ImageFolder {
        // The count and the latest row come from two separate queries with the same filters. A
        // count above zero selects INFERENCE and zero selects ERROR.
        val folderCount = getDao().countEntities(probability, registeredTime)
        // Falls back to a placeholder path when nothing has been stored yet
        val latestImagePath = getDao().queryLatest(probability, registeredTime)?.imagePath ?: "self.empty"
        return ImageFolder(
            source = if (folderCount > 0) {
                ImageFolder.FolderSource.INFERENCE
            } else {
                ImageFolder.FolderSource.ERROR
            },
            bucketId = "picnic_sky_folder_bucket",
            folderName = "picnic_sky_folder_name",
            folderPath = "picnic_sky_folder_path",
            firstContentImagePath = latestImagePath,
            contentCount = folderCount
        )
    }
}
