/*
 * Applies the Avenir-Roman asset font through Fonts from every constructor, so the text view gets
 * it whether it is created in code or inflated from a layout, and it shares the cached Typeface
 * with the other Roman views.
 */
package com.zenrelix.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the Avenir regular typeface from the app's assets.
 */
public class TextViewAvenirRegular extends TextView {

    public TextViewAvenirRegular(Context context) {
        super(context);
        setFont();
    }

    public TextViewAvenirRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public TextViewAvenirRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        Fonts.apply(this, "fonts/Avenir-Roman.ttf");
    }
}
