/*
 * Wraps a Cursor in Flowable.generate, with the cursor as the generator state and Cursor::close as
 * its dispose step.
 */
package util;

import android.database.Cursor;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Streams a cursor: the same cursor is emitted once per row, positioned on that row, and closed when
 * the stream ends or is cancelled. A null cursor (no read permission) gives an empty stream.
 */
public final class CursorFlowable {
    private CursorFlowable() {
    }

    public static Flowable<Cursor> fromCursor(Cursor cursor) {
        if (cursor == null) return Flowable.empty();
        return Flowable.<Cursor, Cursor>generate(() -> cursor, (c, emitter) -> {
            // Each request moves one row. Read the row before requesting more, because every item
            // is this same cursor.
            if (c.moveToNext()) emitter.onNext(c);
            else emitter.onComplete();
        }, Cursor::close);
    }
}
