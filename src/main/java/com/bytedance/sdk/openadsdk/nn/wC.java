/*
 * Builds a banner layout where a content view and an overlay view fill one root container. A
 * tinted 60dp bar is pinned to the bottom, holding an icon at the start, the title beside it and
 * the download button at the end, and a logo view sits just above that bar. The base class's
 * factory methods create each child; the two overrides here restyle the title and button, which
 * eli then positions. Touches and measure passes are also reported to a tracking utility around
 * the normal handling.
 */
package com.bytedance.sdk.openadsdk.nn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.core.ui.kb;
import com.bytedance.sdk.openadsdk.core.widget.PAGLogoView;
import com.bytedance.sdk.openadsdk.utils.SSo;
import com.bytedance.sdk.openadsdk.utils.aqO;
import com.bytedance.sdk.openadsdk.utils.du;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;

/**
 * banner样式-带下载的banner
 */
public class wC extends aAs {
    public wC(Context context) {
        this(context, null);
    }

    public wC(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public wC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected com.bytedance.sdk.openadsdk.core.ui.wC DbA(Context context) {
        // Takes the base title view and makes it a vertically centred, white, 17sp line of fixed
        // placeholder text, capped in width.
        com.bytedance.sdk.openadsdk.core.ui.wC titleView = super.DbA(context);
        //设置app的名字
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // The cap is 250 scaled through SSo.DbA, the same conversion eli applies to every size it
        // sets.
        titleView.setMaxWidth(SSo.DbA(context, 250.0f));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setText("APP NAME");
        return titleView;
    }

    @Override
    protected com.bytedance.sdk.openadsdk.core.ui.wC aGH(Context context) {
        com.bytedance.sdk.openadsdk.core.ui.wC downloadButton = super.aGH(context);
        // The background drawable is looked up by resource name, so that name must exist in the
        // app's resources.
        downloadButton.setBackground(du.eli(context, "tt_download_corner_bg"));
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return downloadButton;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is reported first; the result comes only from super, so reporting never
        // changes how the event is handled.
        DetectTouchUtils.viewOnTouch("com.bytedance.sdk", this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void eli(Context context) {
        // Each margin is converted once here and reused by several children below.
        int margin10 = SSo.DbA(context, 10f);
        int margin16 = SSo.DbA(context, 16f);
        int margin15 = SSo.DbA(context, 15f);
        int margin20 = SSo.DbA(context, 20f);

        kb layoutRoot = new kb(context);
        FrameLayout.LayoutParams layoutRootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutRootParams.gravity = Gravity.CENTER;
        layoutRoot.setLayoutParams(layoutRootParams);
        addView(layoutRoot);

        // The content view fills the root and is added first, so every later child draws on top of
        // it.
        eli = ui(context);
        eli.setId(aqO.QW);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        eli.setLayoutParams(contentParams);
        layoutRoot.addView(eli);

        // The overlay also fills the root; being added after the content view, it draws above it.
        DbA = MGA(context);
        DbA.setId(aqO.Bnk);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DbA.setLayoutParams(overlayParams);
        layoutRoot.addView(DbA);

        // The bar needs an id because the logo view is positioned ABOVE it by that id.
        kb downloadFrame = new kb(context);
        downloadFrame.setId(aqO.HN);
        RelativeLayout.LayoutParams downloadFrameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SSo.DbA(context, 60f)
        );
        downloadFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Both the left/right margins and the start/end margins are set, so the 15 inset holds in
        // either layout direction.
        downloadFrameParams.rightMargin = downloadFrameParams.leftMargin = downloadFrameParams.bottomMargin = margin15;
        downloadFrameParams.setMarginStart(margin15);
        downloadFrameParams.setMarginEnd(margin15);
        // Black at alpha 0x26, which is 38 of 255, or about 15% opacity.
        downloadFrame.setBackgroundColor(Color.parseColor("#26000000"));
        downloadFrame.setLayoutParams(downloadFrameParams);
        layoutRoot.addView(downloadFrame);

        // The icon is a 50x50 square; START and LEFT rules are both added for the same reason as
        // the paired margins above.
        Os = kb(context);
        Os.setId(aqO.Hm);
        int iconWidth = SSo.DbA(context, 50f);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                iconWidth, iconWidth
        );
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        Os.setLayoutParams(iconParams);
        downloadFrame.addView(Os);

        aGH = DbA(context);
        aGH.setId(aqO.vb);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.leftMargin = margin20;
        titleParams.setMarginStart(margin20);
        // These rules read Os.getId(), so the icon's id must be set before this point, as it is
        // above.
        titleParams.addRule(RelativeLayout.RIGHT_OF, Os.getId());
        titleParams.addRule(RelativeLayout.END_OF, Os.getId());
        aGH.setLayoutParams(titleParams);
        downloadFrame.addView(aGH);

        // The button is 100x30, pinned to the end edge with a 10 inset and centred vertically in
        // the bar.
        MGA = aGH(context);
        MGA.setId(aqO.XxP);
        RelativeLayout.LayoutParams downloadButtonParams = new RelativeLayout.LayoutParams(
                SSo.DbA(context, 100f), SSo.DbA(context, 30f)
        );
        downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadButtonParams.rightMargin = margin10;
        downloadButtonParams.setMarginEnd(margin10);
        MGA.setLayoutParams(downloadButtonParams);
        downloadFrame.addView(MGA);

        PAGLogoView pagLogoView = wC(context);
        RelativeLayout.LayoutParams pagLogoViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Only leftMargin is set here, so this inset does not follow a right-to-left layout the
        // way the other children's margins do.
        pagLogoViewParams.addRule(RelativeLayout.ABOVE, downloadFrame.getId());
        pagLogoViewParams.leftMargin = margin16;
        pagLogoViewParams.bottomMargin = margin10;
        pagLogoView.setLayoutParams(pagLogoViewParams);
        layoutRoot.addView(pagLogoView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (1 == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are reported only after normal measurement has set the size.
        CreativeInfoManager.viewOnMeasure("com.bytedance.sdk", this, widthMeasureSpec, heightMeasureSpec);
    }

}
