/*
 * A Room DAO over sky_inference_table. Every read keeps only rows registered at or before the
 * given time whose probability is at least the threshold, and list reads return the newest
 * taken_time first.
 */
package app.inference.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The sky probabilities table; InferenceDaoImpl is its generated implementation. */
@Dao
interface InferenceDao {
    @Query("SELECT COUNT(*) FROM sky_inference_table WHERE registered_time <= :registeredTime AND probability >= :probability")
    fun countEntities(probability: Float, registeredTime: Long): Int

    /**
     * A row that clashes with an existing key overwrites the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg entity: InferenceEntity?)

    /**
     * Returns null when no row passes both bounds.
     */
    @Query("SELECT * FROM sky_inference_table WHERE registered_time <= :registeredTime AND probability >= :probability ORDER BY taken_time DESC LIMIT 1")
    fun queryLatest(probability: Float, registeredTime: Long): InferenceEntity?

    @Query("SELECT * FROM sky_inference_table WHERE registered_time <= :registeredTime AND probability >= :probability ORDER BY taken_time DESC")
    fun queryAll(probability: Float, registeredTime: Long): List<InferenceEntity>

    @Query("DELETE FROM sky_inference_table WHERE media_id = :mediaId")
    fun remove(mediaId: String)
}
