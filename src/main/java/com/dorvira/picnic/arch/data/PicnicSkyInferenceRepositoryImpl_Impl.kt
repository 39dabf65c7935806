/*
 * Supplies the concrete Room database behind PicnicSkyInferenceRepositoryImpl and hands out its
 * DAO. When a connection opens, Room uses createOpenDelegate. On a fresh database the delegate
 * builds the single sky_inference_table and records the identity hash. On an existing one it
 * checks the table against the expected columns and index. The invalidation tracker watches the
 * same table so that observers hear of writes.
 */
package com.dorvira.picnic.arch.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.inference.db.InferenceDao
import app.inference.db.InferenceDaoImpl
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PicnicSkyInferenceRepositoryImpl_Impl : PicnicSkyInferenceRepositoryImpl() {
  /**
   * The default synchronized mode of lazy builds one DAO for this database, even if several
   * threads call getDao first at the same moment.
   */
  private val daoLazy: Lazy<InferenceDao> = lazy {
    InferenceDaoImpl(this)
  }


  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Passes schema version 3, which matches the @Database annotation, along with the identity
    // hashes that Room compares to the one stored in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "16b514f00f89ce9afcef27e488cd581b", "3e83a12bb8c41cb6bb8e08576bf926e6") {
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes Room's full-text-search sync triggers before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so the invalidation tracker can record table changes for its
        // observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags here must match onValidateSchema exactly, or a
        // database created by this code fails its own check. Only uid may be null, which lets
        // inserts leave it to AUTOINCREMENT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sky_inference_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `media_id` TEXT NOT NULL, `bucket_id` TEXT NOT NULL, `image_path` TEXT NOT NULL, `parent_path` TEXT NOT NULL, `image_orientation` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `taken_time` INTEGER NOT NULL, `registered_time` INTEGER NOT NULL, `probability` REAL NOT NULL)")
        // A second row with the same image_path and media_id conflicts with this index. The
        // outcome depends on the DAO's insert strategy.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sky_inference_table_image_path_media_id` ON `sky_inference_table` (`image_path`, `media_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Room reads this row 42 on later opens, and a different hash there means the schema
        // changed.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '16b514f00f89ce9afcef27e488cd581b')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `sky_inference_table`")
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsSkyInferenceTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null flag, primary-key position, default value and
        // origin. The position is 1 for uid and 0 for every other column.
        _columnsSkyInferenceTable.put("uid", TableInfo.Column("uid", "INTEGER", false, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("media_id", TableInfo.Column("media_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("bucket_id", TableInfo.Column("bucket_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("image_path", TableInfo.Column("image_path", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("parent_path", TableInfo.Column("parent_path", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("image_orientation", TableInfo.Column("image_orientation",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("modified_time", TableInfo.Column("modified_time", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("taken_time", TableInfo.Column("taken_time", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("registered_time", TableInfo.Column("registered_time",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSkyInferenceTable.put("probability", TableInfo.Column("probability", "REAL", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSkyInferenceTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSkyInferenceTable: MutableSet<TableInfo.Index> = mutableSetOf()
        // Describes a unique index over image_path and then media_id, both ascending, matching the
        // CREATE UNIQUE INDEX statement.
        _indicesSkyInferenceTable.add(TableInfo.Index("index_sky_inference_table_image_path_media_id",
            true, listOf("image_path", "media_id"),
            listOf("ASC", "ASC")))
        val _infoSkyInferenceTable: TableInfo = TableInfo("sky_inference_table",
            _columnsSkyInferenceTable, _foreignKeysSkyInferenceTable, _indicesSkyInferenceTable)
        val _existingSkyInferenceTable: TableInfo = TableInfo.read(connection,
            "sky_inference_table")
        // Any difference in columns, foreign keys or indices between the expected table and the
        // table on disk fails the open with this Expected/Found text.
        if (!_infoSkyInferenceTable.equals(_existingSkyInferenceTable)) {
          return RoomOpenDelegate.ValidationResult(false,
              "sky_inference_table(com.dorvira.picnic.arch.data.dao.InferenceEntity).\n Expected:\n" +
              _infoSkyInferenceTable + "\n Found:\n" + _existingSkyInferenceTable)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow tables or view tables, so only writes to sky_inference_table reach
    // observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "sky_inference_table")
  }

  public override fun createAutoMigrations(autoMigrationSpecs:
      Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Registers the converter classes that InferenceDaoImpl reports the DAO needs.
    _typeConvertersMap.put(InferenceDao::class, InferenceDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun clearAllTables() {
    // The false argument tells Room there are no foreign keys, so none are switched off or
    // rechecked while all rows are deleted.
    super.performClear(false, "sky_inference_table")
  }

  public override fun getDao(): InferenceDao = daoLazy.value
}
