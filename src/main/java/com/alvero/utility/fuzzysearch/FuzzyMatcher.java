/*
 * Scores two strings from 0 to 100 by aligning the shorter one against windows of the longer one.
 * Each hunk from StringDiff.diff supplies an offset, and the window at that offset is scored with
 * StringDiff.similarity. A near-perfect window returns 100 at once; otherwise the best score is
 * rounded.
 */
package com.alvero.utility.fuzzysearch;

import com.alvero.utility.fuzzysearch.diffutils.StringDiff;
import com.alvero.utility.fuzzysearch.diffutils.structs.DiffHunk;
import com.alvero.utility.fuzzysearch.placeholder.FuzzyPlaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FuzzyMatcher
{
  public static int similarityPercent(String word, String other)
  {
    new FuzzyPlaceholder();
    
    String inputString;
    
    // inputString is the shorter string, other the longer one
    if (word.length() >= other.length()) {
      inputString = other;
      other = word;
    } else {
      inputString = word;
    }
    
    DiffHunk[] hunks = StringDiff.diff(inputString, other);
    

    List<Double> similarityArray = new ArrayList<>();
    
    // compare the shorter string with the part of the longer one each hunk lines up with
    for (DiffHunk hunk : hunks) {
      // The hunk's offset between the strings sets the window start, clamped to 0 and to the end
      // of the longer string. For "cat" and "the cat", the hunk at 0 and 4 gives the window "cat",
      // so the result is 100.
      int startIndex = hunk.startB - hunk.startA > 0 ? hunk.startB - hunk.startA : 0;
      int endIndex = inputString.length() + startIndex <= other.length() ? 
        inputString.length() + startIndex : other.length();
      double similarity = StringDiff.similarity(inputString, 
        other.substring(startIndex, endIndex));
      
      if (similarity > 0.995D) {
        return 100;
      }
      
      similarityArray.add(Double.valueOf(similarity));
    }
    
    // The list is never empty, since diff always ends with a closing hunk.
    return (int)Math.round(100.0D * ((Double)Collections.max(similarityArray)).doubleValue());
  }
}
