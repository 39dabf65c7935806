/*
 * Turns image Uris into readable file paths and manages a private copy cache. getPathFromUri uses
 * a provider's _data path when it can; otherwise copyUriToCache streams the content into
 * util_cache under the external cache directory, using a zero-padded timestamp name.
 * listCacheFiles keeps only names matching cacheFilePattern and sorts them oldest first, and
 * trimCache, hasCacheFile and deleteCacheFile work on that list. getPicturesDir and
 * createImageFile separately build destinations for new photos in the public Pictures folder.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.AppInfo;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ImageFileUtils {
  private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
  /**
   * Matches names made by createUniqueFileName: nineteen digits, "_stu", one character for the
   * dot, then up to four word characters of extension.
   */
  private static final Pattern cacheFilePattern = Pattern.compile("[0-9]{19}_stu(.)[\\w]{0,4}");

  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Returns the copied file's path, or null on failure, in which case any partial file is deleted.
   * The cache is trimmed to 10 MiB before the copy, so the new file can push the folder past that.
   * A null stream or null cache file shows up as the caught NullPointerException.
   */
  private static String copyUriToCache(Context context, Uri uri, String fileName) {
    InputStream inputStream = null;
    BufferedOutputStream outputStream = null;
    String destinationPath = null;
    String result = null;
    try {
      ImageFileUtils.trimCache(context, 10 * 1024 * 1024);
      inputStream = context.getContentResolver().openInputStream(uri);
      destinationPath = createCacheFile(context, fileName).getPath();
      outputStream = new BufferedOutputStream(new FileOutputStream(destinationPath));
      byte[] bytes = new byte[2048];
      int read = -1;
      while ((read = inputStream.read(bytes)) > 0) {
        outputStream.write(bytes, 0, read);
      }
      result = destinationPath;
    } catch (IOException | NullPointerException e) {
      e.printStackTrace();
      if (destinationPath != null) {
        File file = new File(destinationPath);
        if (file.exists()) {
          file.delete();
        }
      }
    }
    closeQuietly(inputStream);
    closeQuietly(outputStream);
    return result;
  }

  /**
   * Returns util_cache inside the external cache directory and creates it when absent; a
   * RuntimeException gives null.
   */
  private static File getCacheDir(Context context) {
    try {
      File cacheDir = new File(context.getExternalCacheDir(), "util_cache");
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      return cacheDir;
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Removes any file already under the generated name so the copy starts empty; null when the
   * cache directory is unavailable.
   */
  private static File createCacheFile(Context context, String fileName) {
    File cacheDir = getCacheDir(context);
    if (cacheDir == null) {
      return null;
    }
    File file = new File(cacheDir, createUniqueFileName(fileName));
    if (file.exists()) {
      file.delete();
    }
    return file;
  }

  // Timestamp-based name that matches cacheFilePattern, keeping the original extension
  private static String createUniqueFileName(String fileName) {
    String extension = getExtension(fileName);
    if (extension == null || extension.equals("")) {
      extension = "";
    } else {
      extension = "." + extension;
    }
    // %019d pads the millisecond clock to nineteen digits, so names sort chronologically as
    // strings, e.g. 42 with "png" gives 0000000000000000042_stu.png. Two calls in the same
    // millisecond give the same name.
    return String.format("%019d_stu%s", System.currentTimeMillis(), extension);
  }

  /**
   * Empty when the directory or its listing is unavailable; the name sort puts the oldest files
   * first.
   */
  private static List<File> listCacheFiles(Context context) {
    List<File> result = new ArrayList<>();
    File cacheDir = getCacheDir(context);
    if (cacheDir != null) {
      File[] cache = cacheDir.listFiles();
      if (cache != null) {
        for (File file : cache) {
          if (cacheFilePattern.matcher(file.getName()).matches()) {
            result.add(file);
          }
        }
        Collections.sort(result, (f1, f2) -> f1.getName().compareTo(f2.getName()));
      }
    }
    return result;
  }

  /**
   * Fills a same-length array from the first row, one entry per column. A missing or failing
   * column stays null, and a null cursor or a query exception leaves the remaining entries null.
   */
  private static String[] queryStrings(Context context,
                                       Uri uri, String[] columns, String selection, String[] selectionArgs) {
    int length = columns.length;
    String[] result = new String[length];
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, null);
      if (cursor == null) {
        return result;
      }
      if (cursor.moveToFirst()) {
        for (int i = 0; i < length; i++) {
          try {
            result[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
          } catch (Exception e) {
          }
        }
      }
    } catch (Exception e) {
    }
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }

  /**
   * Finds the _id of the external image whose _data equals path and appends it to the images
   * content Uri, e.g. id 57 gives .../57; null when no row matches.
   */
  public static Uri getMediaUriFromPath(Context context, String path) {
    Uri mediaUri = MediaStore.Images.Media.getContentUri("external");
    ContentResolver contentResolver = context.getContentResolver();
    String[] projection = {"_id"};
    String[] selectionArgs = new String[]{path};
    String selection = "_data=?";
    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
        selectionArgs, null);
    if (cursor != null && cursor.moveToFirst()) {
      int columnIndex = cursor.getColumnIndex(projection[0]);
      long id = cursor.getLong(columnIndex);
      cursor.close();
      return Uri.parse(mediaUri.toString() + "/" + id);
    } else {
      if (cursor != null) {
        cursor.close();
      }
      return null;
    }
  }

  /**
   * Returns the text after the last dot, "" when no dot follows the last separator, and null for
   * null; e.g. "photo.jpg" gives "jpg", "a.b/file" gives "".
   */
  private static String getExtension(String filename) {
    if (filename == null) {
      return null;
    }
    int index = lastIndexOfExtension(filename);
    if (index == -1) {
      return "";
    } else {
      return filename.substring(index + 1);
    }
  }

  /**
   * Builds, but does not create, a .jpg File named from the app directory name ("ERROR" when null)
   * and a millisecond timestamp.
   */
  public static File createImageFile() {
    String fileName = (AppInfo.getDirectoryName() == null ? "ERROR" : AppInfo.getDirectoryName()) + "_"
        + timestampFormat.format(new Date(System.currentTimeMillis()));
    return new File(ImageFileUtils.getPicturesDir(), fileName + ".jpg");
  }

  /**
   * content Uris use _data unless it is null or the authority is a Samsung gallery one; in that
   * case the content is copied to cache, named only by _display_name's extension. file Uris use
   * their path, but app-data files are copied, and the original path is kept if that copy fails.
   * Other schemes give null.
   */
  public static String getPathFromUri(Context context, Uri uri) {
    if (uri == null) {
      return null;
    }
    String path = null;
    if ("content".equalsIgnoreCase(uri.getScheme())) {
      String[] dataFilename = queryStrings(context, uri, new String[]{"_data", "_display_name"}, null, null);
      path = dataFilename[0];
      if (ImageFileUtils.isSamsungGalleryUri(uri)) {
        path = null;
      }
      if (path == null) {
        return copyUriToCache(context, uri, dataFilename[1]);
      }
    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
      path = uri.getPath();
      if (ImageFileUtils.isExternalAppFile(uri)) {
        String copiedPath = copyUriToCache(context, uri, path);
        if (copiedPath != null) {
          path = copiedPath;
        }
      }
    }
    return path;
  }

  public static File getPicturesDir() {
    File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File picturesDir = new File(externalDir, AppInfo.getDirectoryName());
    if (!picturesDir.exists()) {
      picturesDir.mkdirs();
    }
    return picturesDir;
  }

  /**
   * Gives the index of the last dot, or -1 when there is none or it sits in a directory part
   * before the last separator.
   */
  private static int lastIndexOfExtension(String filename) {
    if (filename == null) {
      return -1;
    }
    int extensionPos = filename.lastIndexOf('.');
    int lastSeparator = filename.lastIndexOf(File.separator);
    return lastSeparator > extensionPos ? -1 : extensionPos;
  }

  public static boolean hasCacheFile(Context context, String fileName) {
    List<File> cache = listCacheFiles(context);
    for (File file : cache) {
      if (file.exists() && file.getName().equals(fileName)) {
        return true;
      }
    }
    return false;
  }

  // Files inside an app's own external or internal data directory
  private static boolean isExternalAppFile(Uri uri) {
    if (!"file".equalsIgnoreCase(uri.getScheme())) {
      return false;
    }

    // Both patterns need a com. or org. package folder and a three- or four-character extension,
    // e.g. <external>/Android/data/com.x/files/a.jpg.
    Pattern externalAppFilePattern = Pattern.compile(
        Environment.getExternalStorageDirectory().getPath() + "/Android/data/(com|org)\\..*/.*\\.\\w{3,4}");
    Matcher matcher = externalAppFilePattern.matcher(uri.getPath());
    if (matcher.matches()) {
      return true;
    }

    // Second pattern covers internal app storage under /data/data or /data/user, with an optional
    // /0.
    externalAppFilePattern = Pattern.compile("/data/(data|user)(/0)?/(com|org)\\..*/.*\\.\\w{3,4}");
    matcher = externalAppFilePattern.matcher(uri.getPath());
    return matcher.matches();
  }

  private static boolean isSamsungGalleryUri(Uri uri) {
    return "0@com.sec.android.gallery3d.provider".equals(uri.getAuthority())
        || "com.sec.android.gallery3d.provider".equals(uri.getAuthority());
  }

  public static void deleteCacheFile(Context context, String fileName) {
    List<File> cache = ImageFileUtils.listCacheFiles(context);
    for (File file : cache) {
      if (file.exists() && file.getName().equals(fileName)) {
        file.delete();
      }
    }
  }

  /**
   * Deletes oldest first until the total is at most sizeLimitBytes or the list is empty, and a
   * failed delete leaves the total unchanged. E.g. three 4 MiB files with a 10 MiB limit: 12
   * exceeds 10, the oldest goes, and 8 remains.
   */
  public static void trimCache(Context context, long sizeLimitBytes) {
    List<File> cache = listCacheFiles(context);
    long size = 0;
    for (File file : cache) {
      if (file.exists()) {
        size += file.length();
      }
    }
    while (size > sizeLimitBytes && cache.size() != 0) {
      File file = cache.remove(0);
      long fileSize = file.length();
      if (file.delete()) {
        size -= fileSize;
      }
    }
  }
}
