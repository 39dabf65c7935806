/*
 * Lists the screen operations a folder presenter drives. These are opening and closing the folder
 * list, turning the arrow, showing a title with a count, and centring a folder card. Context and
 * resources come from the implementer.
 */
package gallery.folder;

import android.content.Context;
import android.content.res.Resources;

/**
 * What FolderPresenter asks of the gallery screen. A Java interface, so a Fragment's own getContext and
 * getResources serve it.
 */
public interface FolderView {
    Context getContext();

    Resources getResources();

    /** At the first layout: the folder list starts closed. */
    void hideFolderList();

    /** Opens or closes the folder list. */
    void setFoldersVisible(boolean visible);

    /** Turns the folder button's arrow for an open or closed list. */
    void turnFolderArrow(boolean expanded);

    /**
     * bucketName is the title text; count is the number passed with it for that folder.
     */
    void showFolderTitle(String bucketName, int count);

    /** Brings the folder's card to the centre of the folder pager. */
    void selectFolder(String bucketId, boolean scroll);
}
