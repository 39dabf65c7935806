package app;

import com.dorvira.picnic.App;
import com.dorvira.picnic.R;

/**
 * The app's names on the device: the folder under Pictures its photos are saved in, and the
 * prefix of their file names.
 */
public class AppInfo {
    public static String getFilePrefix() {
        return App.getAppContext().getString(R.string.app_name);
    }

    public static String getAlbumName() {
        return getDirectoryName();
    }

    public static String getDirectoryName() {
        return App.getAppContext().getString(R.string.app_name);
    }
}
