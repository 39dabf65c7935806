/*
 * A folder entry needs only a name to be listed, clicked and matched.
 */
package gallery.folder

/**
 * One entry of a folder list. The name is what a click reports and what selection matches on.
 */
interface FolderItem {
    val name: String
}
