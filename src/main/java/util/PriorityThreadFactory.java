/*
 * Gives each thread it makes the one priority passed in, and leaves every other setting as new
 * Thread sets it.
 */
package util;

import java.util.concurrent.ThreadFactory;

/** Makes threads of the given priority (Thread.MIN_PRIORITY..MAX_PRIORITY). */
public class PriorityThreadFactory implements ThreadFactory {
    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // An out-of-range priority throws here, when the first thread is made, not in the
        // constructor.
        thread.setPriority(priority);
        return thread;
    }
}
