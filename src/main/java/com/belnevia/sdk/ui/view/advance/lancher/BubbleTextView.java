/*
 * A plain TextView with only the inflating constructor, so it can be created from layout XML with
 * its attributes.
 */
package com.belnevia.sdk.ui.view.advance.lancher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The label of an app cell, with the app's icon drawn above it. */
public class BubbleTextView extends TextView {
    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
