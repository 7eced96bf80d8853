/*
 * Builds a FrameLayout holding one padded TextView. setStyles paints the background and
 * setNativeAd fills the headline, and neither depends on the other having run.
 */
package com.prisazo.tracker.caller.name.announcer.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad's headline on its style's main background colour.
 */
public class TemplateView extends FrameLayout {
    private final TextView headlineView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        // Converts 16 dp to pixels: at density 2.0 this gives 32 px on each side, and the cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        headlineView.setPadding(padding, padding, padding, padding);
        addView(headlineView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // With no colour set, the view keeps the background it already had.
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
    }
}
