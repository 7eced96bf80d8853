/*
 * Holds the style a TemplateView applies. The nested Builder fills one instance and build returns
 * that same instance, so builder calls made after build still change it.
 */
package com.prisazo.tracker.caller.name.announcer.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * How a TemplateView shows its native ad.
 */
public class NativeTemplateStyle {
    /**
     * Null until withMainBackgroundColor is called; TemplateView.setStyles skips a null colour.
     */
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
