/*
 * Applies the Avenir-Roman asset font through Fonts from each of the three constructors, so the
 * button gets the font whether it is built in code or inflated from XML, with or without a default
 * style.
 */
package com.zenrelix.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in the Avenir roman typeface from the app's assets.
 */
public class ButtonAvenirRoman extends Button {

    public ButtonAvenirRoman(Context context) {
        super(context);
        setFont();
    }

    public ButtonAvenirRoman(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public ButtonAvenirRoman(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        Fonts.apply(this, "fonts/Avenir-Roman.ttf");
    }
}
