/*
 * Click handler for a media view that decides between entering full screen, refreshing the
 * full-screen UI, or treating the tap as an ad click. It reads and changes shared state on the
 * owning BaseMBMediaView, including isFullScreen, allowFullScreen, fullScreenView, playerView and
 * mediaEvents. The sound indicator and progress view are shown before the branch is chosen.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.mbridge.msdk.foundation.tools.SdkLog;
import com.mbridge.msdk.widget.ViewClickListener;

final class BaseMBMediaView$11 extends ViewClickListener {
    final BaseMBMediaView mediaView;

    BaseMBMediaView$11(BaseMBMediaView mediaView) {
        super();
        this.mediaView = mediaView;
    }

    @Override
    protected final void onViewClick(View view) {
        try {
            // isFullScreen is read again after toggle() runs, so the branches below see whatever
            // state toggle() leaves behind.
            if (!this.mediaView.isFullScreen) {
                this.mediaView.toggle();
            }
            this.mediaView.playerView.showSoundIndicator(true);
            this.mediaView.playerView.showProgressView(true);
            // Example: with allowFullScreen true, isFullScreen false and no attached
            // fullScreenView, control skips to the else-if. Any one of these conditions failing
            // lands here instead.
            if (!this.mediaView.allowFullScreen || this.mediaView.isFullScreen || (this.mediaView.fullScreenView != null && this.mediaView.fullScreenView.getParent() != null)) {
                if (this.mediaView.isFullScreen) {
                    SdkLog.info("BaseMBMediaView", "fullScreenShowUI");
                    this.mediaView.fullScreenShowUI();
                    return;
                }
                // A stored clickContext takes precedence over the context of the clicked view.
                if (this.mediaView.clickContext != null) {
                    BaseMBMediaView baseMBMediaView = this.mediaView;
                    baseMBMediaView.handleAdClick(baseMBMediaView.clickContext);
                } else {
                    this.mediaView.handleAdClick(view.getContext());
                }
                if (this.mediaView.mediaEvents != null) {
                    // The inner try keeps a measurement failure from skipping nothing else, since
                    // the click is already handled; it is only logged.
                    try {
                        this.mediaView.mediaEvents.adUserInteraction(omsdk.UserInteraction.CLICK);
                        SdkLog.debug("omsdk", "mnv adUserInteraction click");
                    } catch (Exception e) {
                        SdkLog.error("omsdk", e.getMessage());
                    }
                }
            } else if (this.mediaView.playerView.halfLoadingViewisVisible() || !this.mediaView.playerView.isPlaying()) {
                SdkLog.info("BaseMBMediaView", "is loading or no playing return;");
            } else {
                this.mediaView.enterFullScreen();
            }
        } catch (Throwable th) {
            SdkLog.error("BaseMBMediaView", th.getMessage(), th);
        }
    }
}
