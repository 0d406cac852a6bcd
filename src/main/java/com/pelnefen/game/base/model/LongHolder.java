/*
 * Wraps a long in a mutable object so it can be updated in place.
 */
package com.pelnefen.game.base.model;

public class LongHolder {

    /** value */
    public long value;

    public LongHolder(long l) {
        value = l;
    }

}
