/*
 * Sorts subclasses ascending by getPosition, since compareTo returns this position minus the
 * other's.
 */
package com.alvero.waitrmenumodel;

/** Orders entities by their position. */
public abstract class Positioned implements Comparable{
    @Override
    public int compareTo(Object another) {
        Positioned p = (Positioned) another;
        return this.getPosition() - p.getPosition();
    }

    public abstract int getPosition();
}
