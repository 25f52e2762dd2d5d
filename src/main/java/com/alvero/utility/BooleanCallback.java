package com.alvero.utility;

/**
 * Receives a yes/no result, e.g. whether a {@link SwipeButton} was swiped through.
 */
public interface BooleanCallback {
    void onResult(boolean active);
}
