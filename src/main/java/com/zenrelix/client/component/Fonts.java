/*
 * Caches each asset Typeface in a static map keyed by asset path, so every view that uses the same
 * file shares one instance.
 */
package com.zenrelix.client.component;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the typefaces of the Avenir views, each font file loaded from the assets once.
 */
final class Fonts {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private Fonts() {
    }

    static void apply(TextView view, String asset) {
        // Returns early in the layout editor's preview, which leaves the default typeface there.
        if (view.isInEditMode()) {
            return;
        }
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        view.setTypeface(typeface);
    }
}
