/*
 * Declares an empty class with no members; FuzzyMatcher only instantiates it.
 */
package com.alvero.utility.fuzzysearch.placeholder;

public final class FuzzyPlaceholder
{
}
