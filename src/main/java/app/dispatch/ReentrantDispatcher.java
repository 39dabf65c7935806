package app.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import threading.MainThreadChecker;

class ReentrantDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper(), new MainLooperCallback());
    private boolean running;

    // Runs the request right away, or posts it to the main looper when called while another one is running.
    public void dispatch(Request request) {
        MainThreadChecker.assertMainThread();
        if (running) {
            // A nested dispatch is deferred to a later main-looper message instead of running
            // inside the current request.
            handler.obtainMessage(1, request).sendToTarget();
        } else {
            running = true;
            request.run();
            running = false;
        }
    }

    private static class MainLooperCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only what 1 is handled; returning false for others lets the Handler's own
            // handleMessage receive them.
            if (message.what == 1) {
                ((Request) message.obj).run();
                return true;
            }
            return false;
        }
    }
}
