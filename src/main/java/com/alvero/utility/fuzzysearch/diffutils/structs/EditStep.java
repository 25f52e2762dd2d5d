package com.alvero.utility.fuzzysearch.diffutils.structs;

/**
 * <p>
 * A single edit step: its type, the start index and the end index.
 * </p>
 */
public final class EditStep {

    
    public EditType type;
    
    public int startIndex;
    public int endIndex;
    
    /**
     * <p>
     * Build a string of this delta.
     * </p>
     * 
     * @return a <code>String</code> of this delta
     */
    @Override
    public final String toString() {
        // Renders as TYPE(start,end), for example INSERT(3,7). It throws NullPointerException if
        // type was never set.
        return this.type.name() + "(" + this.startIndex + "," + this.endIndex + ")";
    }

}
