/*
 * Applies the Avenir-Medium asset font through Fonts from every constructor, so the text view gets
 * it whether it is created in code or inflated from a layout, with or without a default style.
 */
package com.zenrelix.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the Avenir medium typeface from the app's assets.
 */
public class TextViewAvenirMedium extends TextView {

    public TextViewAvenirMedium(Context context) {
        super(context);
        setFont();
    }

    public TextViewAvenirMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public TextViewAvenirMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        Fonts.apply(this, "fonts/Avenir-Medium.ttf");
    }
}
