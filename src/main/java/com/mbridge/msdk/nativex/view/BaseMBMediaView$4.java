/*
 * Click handler that treats every click on its view as an ad click. It passes the clicked view's
 * context to handleAdClick, then reports a CLICK interaction to mediaEvents when that session
 * object is present.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.SdkLog;
import com.mbridge.msdk.widget.ViewClickListener;

final class BaseMBMediaView$4 extends ViewClickListener {
    final BaseMBMediaView mediaView;

    BaseMBMediaView$4(BaseMBMediaView mediaView) {
        super();
        this.mediaView = mediaView;
    }

    @Override
    protected final void onViewClick(View view) {
        try {
            this.mediaView.handleAdClick(view.getContext());
            if (this.mediaView.mediaEvents != null) {
                try {
                    this.mediaView.mediaEvents.adUserInteraction(omsdk.UserInteraction.CLICK);
                    SdkLog.debug("omsdk", "bmnv adUserInteraction click");
                } catch (Exception e) {
                    SdkLog.error("omsdk", e.getMessage());
                }
            }
        } catch (Exception e2) {
            SdkLog.error("BaseMBMediaView", e2.getMessage());
        }
    }
}
