/*
 * Interpolates only the alpha byte of packed ARGB Integers for property animations, taking red,
 * green and blue unchanged from the start value; one shared instance is exposed through
 * getInstance.
 */
package com.belmemex.paoke.utils;

import android.animation.TypeEvaluator;

public class AlphaEvaluator implements TypeEvaluator {

    private static final AlphaEvaluator sInstance = new AlphaEvaluator();

    public static AlphaEvaluator getInstance() {
        return sInstance;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;

        // Example: start 0x00FF0000, end 0x80000000 and fraction 0.5 give alpha 0 + 64 = 0x40, so
        // the result is 0x40FF0000. The end color's RGB is ignored.
        return (startA + (int) (fraction * (endA - startA))) << 24 | startR << 16 | startG << 8 | startB;
    }
}
