/*
 * Applies the Avenir-Roman asset font through Fonts from every constructor, so an edit field gets
 * it whether it is created in code or inflated from a layout, with or without a style attribute.
 */
package com.zenrelix.client.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText drawn in the Avenir regular typeface from the app's assets.
 */
public class EditTextAvenirRegular extends EditText {

    public EditTextAvenirRegular(Context context) {
        super(context);
        setFont();
    }

    public EditTextAvenirRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public EditTextAvenirRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    private void setFont() {
        Fonts.apply(this, "fonts/Avenir-Roman.ttf");
    }
}
