package diskcache

import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import task.TaskRunner

/**
 * Disk-based implementation of the Cache interface.
 *
 * Entries are kept on disk through a journal. Callers interact with the disk cache through
 * `Editor` and `Snapshot` instances.
 *
 * @param maxSize The maximum size of the cache on disk.
 * @param directory The directory used to store the cache on fileSystem.
 * @param fileSystem The fileSystem used to write cache entries to disk.
 * @param taskRunner TaskRunner handed to the journal.
 */
class DiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    taskRunner: TaskRunner
) : Cache {

    /**
     * The journal holding the cache entries, with two files (metadata and data) per entry.
     */
    private val journal = Journal(
        fileSystem,
        directory,
        taskRunner,
        maxSize,
        1,
        2
    )

    /**
     * Converts an entry key to a cache key using SHA-256 hashing.
     *
     * @param entryKey The string key for the cache entry.
     * @return The hashed cache key as a hexadecimal string.
     */
    private fun key(entryKey: String): String =
        entryKey.encodeUtf8().sha256().hex()

    /**
     * Keys are hashed to SHA-256 hex, so any string becomes a fixed 64-character name. Returns
     * null whenever the journal yields no editor for that hashed key.
     */
    override fun edit(entryKey: String): Cache.Editor? =
        journal.edit(key(entryKey))?.let { DiskEditor(it) }

    /**
     * Null when the journal has no snapshot for the hashed key; the caller must close a returned
     * snapshot.
     */
    override fun get(entryKey: String): Cache.Snapshot? =
        journal.get(key(entryKey))?.let { DiskSnapshot(it) }

    /**
     * Editor implementation for the disk cache.
     *
     * Provides aborting edits, creating snapshots and access to the metadata/data paths.
     */
    private class DiskEditor(
        private val editor: Journal.JournalEditor
    ) : Cache.Editor {

        override fun abort() {
            editor.abort()
        }

        /**
         * Null when the journal cannot produce a snapshot of this edit.
         */
        override fun newSnapshot(): Cache.Snapshot? =
            editor.snapshot()?.let { DiskSnapshot(it) }

        /**
         * Index 1 is data and index 0 is metadata, matching the two files per entry given to
         * Journal. DiskSnapshot must use the same indices.
         */
        override val data: Path get() = editor.file(1)
        override val metadata: Path get() = editor.file(0)
    }

    /**
     * Snapshot implementation for the disk cache.
     *
     * Gives access to the metadata/data paths of a cache entry and can start an edit of it.
     */
    private class DiskSnapshot(private val snapshot: Journal.JournalSnapshot) : Cache.Snapshot {

        override fun close() {
            snapshot.close()
        }

        override fun edit(): Cache.Editor? =
            snapshot.edit()?.let { DiskEditor(it) }

        /**
         * Same index mapping as DiskEditor; changing one without the other swaps data and metadata
         * files.
         */
        override val data: Path get() = snapshot.file(1)
        override val metadata: Path get() = snapshot.file(0)
    }

    companion object;
}
