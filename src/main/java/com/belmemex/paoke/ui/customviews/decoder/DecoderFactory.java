package com.belmemex.paoke.ui.customviews.decoder;

/**
 * 对Decoder的包装。
 * Interface for decoder classes, allowing the default bitmap decoder to be replaced with a custom decoder. Decoder
 * instances are re-used and may be used by multiple threads concurrently, so should be thread safe and not hold any
 * state.
 */
public interface DecoderFactory<T> {

    /**
     * Called to obtain a decoder; implementations may throw the reflective instantiation
     * exceptions declared here.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
