package com.alvero.utility.fuzzysearch.diffutils.structs;

/**
 * <p>
 * A run of characters that two strings share: where it starts in each and how long it is.
 * </p>
 */
public final class DiffHunk {

    public int startA;
    public int startB;
    public int length;

}
