/*
 * Reads bundled asset files through a Context's asset manager, either decoding one into a Bitmap
 * or joining its lines into a String; failures give null or the text read so far.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AssetUtils {
    public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
        // try-with-resources closes the stream; an open or read failure returns null, and
        // decodeStream also returns null for data it cannot decode.
        try (InputStream stream = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) { /* ignore */ }
        return null;
    }

    public static String readAssetText(Context context, String fileName, boolean appendNewline) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    // readLine drops line terminators, so without appendNewline the lines run
                    // together, e.g. "a" and "b" become "ab".
                    sb.append(line).append(appendNewline ? "\n" : "");
                } else {
                    inputStream.close();
                    return sb.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return sb.toString();
        }
    }
}
