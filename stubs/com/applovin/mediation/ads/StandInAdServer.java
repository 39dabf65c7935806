// Stand-in for the AppLovin MAX ad server behind the stand-in ads of this package: every load fills
// at once with a plain ad, answered on the main looper; a test's own call to failLoadsWith makes
// loads fail with the given error code instead, and answerLoads(false) leaves them unanswered.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public final class StandInAdServer {
    static final String NETWORK_NAME = "stand-in";
    static final int NOT_READY = -1;

    private static volatile Integer loadErrorCode;
    private static volatile boolean answersLoads = true;

    private StandInAdServer() {
    }

    /** Makes every later load fail with errorCode; null makes loads fill again. */
    public static void failLoadsWith(Integer errorCode) {
        loadErrorCode = errorCode;
    }

    /** false makes later loads get no answer, as from a server that never replies; true answers them again. */
    public static void answerLoads(boolean answer) {
        answersLoads = answer;
    }

    static void answerLoad(Runnable callback) {
        if (answersLoads) post(callback);
    }

    static MaxAd fill(String adUnitId) {
        return new MaxAd(adUnitId, NETWORK_NAME);
    }

    /** The error the next load ends with, or null when it fills. */
    static MaxError loadError() {
        Integer code = loadErrorCode;
        return code == null ? null : new MaxError(code, "load failed (stand-in, code " + code + ")");
    }

    static MaxError notReady() {
        return new MaxError(NOT_READY, "no ad loaded to show");
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
