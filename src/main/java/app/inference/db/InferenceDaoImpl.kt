/*
 * Runs the InferenceDao operations on sky_inference_table through Room's performBlocking. Queries
 * use a read-only connection without a transaction, while insert and remove write inside one.
 * Entity inserts and deletes by uid go through two statement adapters built once in init. The
 * three queries share one filter: registered_time at most the given time and probability at least
 * the given threshold. They return a count, the newest match by taken_time, or every match newest
 * first.
 */
package app.inference.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = arrayOf("UNCHECKED_CAST", "DEPRECATION"))
class InferenceDaoImpl(
  __db: RoomDatabase,
) : InferenceDao {
  private val __db: RoomDatabase

  private val __insertAdapter: EntityInsertAdapter<InferenceEntity>

  /**
   * Deletes by uid only; the entity's other columns are ignored.
   */
  private val __deleteOrUpdateAdapter: EntityDeleteOrUpdateAdapter<InferenceEntity>

  init {
    this.__db = __db
    this.__insertAdapter = object : EntityInsertAdapter<InferenceEntity>() {
      // With OR REPLACE, a row that clashes on uid or on the unique (image_path, media_id) pair
      // replaces the stored row instead of failing the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sky_inference_table` (`uid`,`media_id`,`bucket_id`,`image_path`,`parent_path`,`image_orientation`,`modified_time`,`taken_time`,`registered_time`,`probability`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InferenceEntity) {
        if (entity.uid == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.uid)
        }
        // Positions 2 to 10 follow the column list in the INSERT text, so reordering one requires
        // reordering the other.
        statement.bindText(2, entity.mediaId)
        statement.bindText(3, entity.bucketId)
        statement.bindText(4, entity.imagePath)
        statement.bindText(5, entity.parentPath)
        statement.bindLong(6, entity.imageOrientation.toLong())
        statement.bindLong(7, entity.modifiedTime)
        // addedTime fills the taken_time placeholder, matching the entity's column mapping.
        statement.bindLong(8, entity.addedTime)
        statement.bindLong(9, entity.registeredTime)
        statement.bindFloat(10, entity.probability)
      }
    }
    this.__deleteOrUpdateAdapter = object : EntityDeleteOrUpdateAdapter<InferenceEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `sky_inference_table` WHERE `uid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: InferenceEntity) {
        // With a null uid the statement deletes nothing, since = NULL matches no row.
        if (entity.uid == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, entity.uid)
        }
      }
    }
  }

  /**
   * For example, probability 0.8 and registeredTime T count the rows registered at or before T
   * with probability 0.8 or more.
   */
  public override fun countEntities(probability: Float, registeredTime: Long): Int {
    val _result: Int = performBlocking(__db, true, false) { _connection ->
      val _sql: String = "SELECT COUNT(*) FROM sky_inference_table WHERE registered_time <= ? AND probability >= ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the placeholders: registered_time first, then probability.
        _stmt.bindLong(_argIndex, registeredTime)
        _argIndex = 2
        _stmt.bindFloat(_argIndex, probability)
        val _result: Int
        // COUNT(*) yields one row even for an empty table, so the 0 branch covers only a missing
        // row; the Long count is narrowed to Int.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        // The statement is closed in finally, even when binding or stepping throws.
        _stmt.close()
      }
    }
    return _result
  }

  public override fun insert(vararg entity: InferenceEntity?) {
    // All given entities are written in the same transaction, so they commit or roll back
    // together.
    performBlocking(__db, false, true) { _connection ->
      __insertAdapter.insert(_connection, entity)
    }
  }

  public override fun queryLatest(probability: Float, registeredTime: Long): InferenceEntity? {
    // Returns null when nothing matches; among equal taken_time values SQLite picks no defined
    // row.
    val _result: InferenceEntity? = performBlocking(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM sky_inference_table WHERE registered_time <= ? AND probability >= ? ORDER BY taken_time DESC LIMIT 1"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, registeredTime)
        _argIndex = 2
        _stmt.bindFloat(_argIndex, probability)
        // Columns are looked up by name once, before stepping; a missing column throws instead of
        // reading a wrong index.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "media_id")
        val _columnIndexOfBucketId: Int = getColumnIndexOrThrow(_stmt, "bucket_id")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "image_path")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parent_path")
        val _columnIndexOfImageOrientation: Int = getColumnIndexOrThrow(_stmt, "image_orientation")
        val _columnIndexOfModifiedTime: Int = getColumnIndexOrThrow(_stmt, "modified_time")
        val _columnIndexOfTakenTime: Int = getColumnIndexOrThrow(_stmt, "taken_time")
        val _columnIndexOfRegisteredTime: Int = getColumnIndexOrThrow(_stmt, "registered_time")
        val _columnIndexOfProbability: Int = getColumnIndexOrThrow(_stmt, "probability")
        val _result: InferenceEntity?
        if (_stmt.step()) {
          val _tmpUid: Long?
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null
          } else {
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
          }
          val _tmpMediaId: String
          _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          val _tmpBucketId: String
          _tmpBucketId = _stmt.getText(_columnIndexOfBucketId)
          val _tmpImagePath: String
          _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          val _tmpParentPath: String
          _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          val _tmpImageOrientation: Int
          // Orientation is read as Long and narrowed to Int, mirroring toLong() on insert.
          _tmpImageOrientation = _stmt.getLong(_columnIndexOfImageOrientation).toInt()
          val _tmpModifiedTime: Long
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime)
          val _tmpTakenTime: Long
          _tmpTakenTime = _stmt.getLong(_columnIndexOfTakenTime)
          val _tmpRegisteredTime: Long
          _tmpRegisteredTime = _stmt.getLong(_columnIndexOfRegisteredTime)
          val _tmpProbability: Float
          // Read as a double and narrowed to Float, the reverse of bindFloat in the insert
          // adapter.
          _tmpProbability = _stmt.getDouble(_columnIndexOfProbability).toFloat()
          // Arguments follow the constructor order, so the taken_time value lands in addedTime.
          _result = InferenceEntity(_tmpUid, _tmpMediaId, _tmpBucketId, _tmpImagePath, _tmpParentPath,
              _tmpImageOrientation, _tmpModifiedTime, _tmpTakenTime, _tmpRegisteredTime, _tmpProbability)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  public override fun queryAll(probability: Float, registeredTime: Long): List<InferenceEntity> {
    val _result: List<InferenceEntity> = performBlocking(__db, true, false) { _connection ->
      val _sql: String = "SELECT * FROM sky_inference_table WHERE registered_time <= ? AND probability >= ? ORDER BY taken_time DESC"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, registeredTime)
        _argIndex = 2
        _stmt.bindFloat(_argIndex, probability)
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "media_id")
        val _columnIndexOfBucketId: Int = getColumnIndexOrThrow(_stmt, "bucket_id")
        val _columnIndexOfImagePath: Int = getColumnIndexOrThrow(_stmt, "image_path")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parent_path")
        val _columnIndexOfImageOrientation: Int = getColumnIndexOrThrow(_stmt, "image_orientation")
        val _columnIndexOfModifiedTime: Int = getColumnIndexOrThrow(_stmt, "modified_time")
        val _columnIndexOfTakenTime: Int = getColumnIndexOrThrow(_stmt, "taken_time")
        val _columnIndexOfRegisteredTime: Int = getColumnIndexOrThrow(_stmt, "registered_time")
        val _columnIndexOfProbability: Int = getColumnIndexOrThrow(_stmt, "probability")
        // Stays empty, not null, when no row matches.
        val _result: MutableList<InferenceEntity> = mutableListOf()
        // Each step reads one row, newest taken_time first, until the result set ends.
        while (_stmt.step()) {
          val _item: InferenceEntity
          val _tmpUid: Long?
          if (_stmt.isNull(_columnIndexOfUid)) {
            _tmpUid = null
          } else {
            _tmpUid = _stmt.getLong(_columnIndexOfUid)
          }
          val _tmpMediaId: String
          _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          val _tmpBucketId: String
          _tmpBucketId = _stmt.getText(_columnIndexOfBucketId)
          val _tmpImagePath: String
          _tmpImagePath = _stmt.getText(_columnIndexOfImagePath)
          val _tmpParentPath: String
          _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          val _tmpImageOrientation: Int
          _tmpImageOrientation = _stmt.getLong(_columnIndexOfImageOrientation).toInt()
          val _tmpModifiedTime: Long
          _tmpModifiedTime = _stmt.getLong(_columnIndexOfModifiedTime)
          val _tmpTakenTime: Long
          _tmpTakenTime = _stmt.getLong(_columnIndexOfTakenTime)
          val _tmpRegisteredTime: Long
          _tmpRegisteredTime = _stmt.getLong(_columnIndexOfRegisteredTime)
          val _tmpProbability: Float
          _tmpProbability = _stmt.getDouble(_columnIndexOfProbability).toFloat()
          _item = InferenceEntity(_tmpUid, _tmpMediaId, _tmpBucketId, _tmpImagePath, _tmpParentPath,
              _tmpImageOrientation, _tmpModifiedTime, _tmpTakenTime, _tmpRegisteredTime, _tmpProbability)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  public override fun remove(mediaId: String) {
    performBlocking(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM sky_inference_table WHERE media_id = ?"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaId)
        // One step runs the DELETE; the affected row count is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The DAO needs no type converters: an empty list.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
