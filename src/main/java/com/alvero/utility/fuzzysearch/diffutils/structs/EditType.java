package com.alvero.utility.fuzzysearch.diffutils.structs;

/**
 * <p>
 * Enumerated Type for a Modification Delta.
 * </p>
 */
public enum EditType {

    /**
     * EditStep.toString prints these names, so renaming a constant changes that output.
     */
    DELETE,
    EQUAL,
    INSERT,
    REPLACE,
    KEEP

}
