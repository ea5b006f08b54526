package com.quasarix.realtimetranslation.widgets;

import android.content.Context;
import android.util.AttributeSet;

/** The recording timer of the live recognition page: the platform's chronometer. */
public class Chronometer extends android.widget.Chronometer {

    public Chronometer(Context context) {
        super(context);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
