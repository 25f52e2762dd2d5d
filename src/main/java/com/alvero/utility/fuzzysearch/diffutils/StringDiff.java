/*
 * Compares strings in two ways. diff trims the common prefix and suffix and fills a full
 * Levenshtein matrix for the middle. It then walks that matrix back from the bottom-right corner
 * into edit steps ordered by position, and buildHunks turns those steps into the unchanged
 * stretches between them, ending with an empty hunk at both lengths. similarity trims the same way
 * but keeps only one matrix row and counts only insertions and deletions. The two methods share no
 * state.
 */
package com.alvero.utility.fuzzysearch.diffutils;

import com.alvero.utility.fuzzysearch.diffutils.structs.DiffHunk;
import com.alvero.utility.fuzzysearch.diffutils.structs.EditStep;
import com.alvero.utility.fuzzysearch.diffutils.structs.EditType;

public class StringDiff {
  private static final boolean assertionsOff = true;
  
  /**
   * Returns unchanged stretches, each as startA in one, startB in two and a length. "abc" and
   * "axc" give (0,0,1), (2,2,1) and the closing (3,3,0).
   */
  public static DiffHunk[] diff(String one, String two)
  {
    int oneLength = one.length();
    int twoLength = two.length();
    
    int oneRemain = one.length();
    int twoRemain = two.length();
    
    char[] oneLetters = one.toCharArray();
    char[] twoLetters = two.toCharArray();
    
    // head and tail both end up equal to prefix; prefix is added to every step index so that
    // indices refer to the full strings.
    int head = 0; int tail = 0;
    int prefix = 0;
    // skip the common prefix
    while ((oneRemain > 0) && (twoRemain > 0) && (oneLetters[head] == twoLetters[tail])) {
      oneRemain--; twoRemain--;
      head++; tail++;
      prefix++;
    }
    
    // skip the common suffix
    while ((oneRemain > 0) && (twoRemain > 0) && 
      (oneLetters[(head + oneRemain - 1)] == twoLetters[(tail + twoRemain - 1)])) {
      oneRemain--; twoRemain--;
    }
    
    // Levenshtein matrix: one row per remaining char of one, one column per remaining char of two
    int w = oneRemain + 1;
    int h = twoRemain + 1;
    // Cell (r, c) sits at r * h + c and holds the edit distance between the first r middle chars
    // of one and the first c middle chars of two.
    int matrixLength = w * h;
    int[] matrix = new int[matrixLength];
    
    // Row 0 and column 0 hold the cost of inserting or deleting everything up to that point.
    for (int x = 0; x < h; x++) {
      matrix[x] = x;
    }
    
    for (int q = 1; q < w; q++) {
      matrix[(q * h)] = q;
    }
    // Each cell takes the least of left + 1, above + 1 and the diagonal plus 1 on a mismatch.
    // diagonalIndex walks the row above, pointing first at the diagonal and, after its increment,
    // directly above.
    for (int row = 1; row < w; row++) {
      int rowStart = row * h;
      int rowEnd = rowStart + h - 1;
      int diagonalIndex = (row - 1) * h;
      char oneChar = oneLetters[(head + row - 1)];
      int cell = rowStart + 1;
      int twoIndex = tail;
      // left starts as column 0 of this row, whose value is row.
      int left = row;
      while (cell <= rowEnd) {
        int diagonal = matrix[diagonalIndex] + (oneChar != twoLetters[twoIndex] ? 1 : 0);
        diagonalIndex++;
        twoIndex++;
        int arrayItem = left + 1;
        if (arrayItem > diagonal) {
          arrayItem = diagonal;
        }
        left = matrix[diagonalIndex] + 1;
        if (arrayItem <= left) {
          left = arrayItem;
        }
        matrix[cell] = left;
        cell++;
      }
    }
    
    int currentMatrixIndex = matrixLength - 1;
    // The bottom-right cell is the distance, which equals the number of steps the walk back emits,
    // so the array is filled from its end toward its start.
    int editSequenceLength = matrix[currentMatrixIndex];
    EditStep[] editSequence = new EditStep[editSequenceLength];
    
    // walk back from the bottom right corner, filling the edit steps from the end
    int row = w - 1;
    int col = h - 1;
    while (true) {
      // -1 while inside an insert run, 1 inside a delete run, 0 otherwise
      int previousAction = 0;
      while (true) {
        if ((row <= 0) && (col <= 0)) {
          return buildHunks(oneLength, twoLength, editSequence);
        }
        // Continuing an insert or delete run is tried before any diagonal move, so that
        // consecutive gaps stay in one run.
        if ((previousAction < 0) && (col != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - 1)] + 1)) {
          EditStep step = new EditStep();
          editSequence[(--editSequenceLength)] = step;
          step.type = EditType.INSERT;
          // startIndex is always a position in one and endIndex a position in two.
          step.startIndex = (row + prefix);
          step.endIndex = (--col + prefix);
          currentMatrixIndex--;
          continue;
        }
        if ((previousAction > 0) && (row != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - h)] + 1)) {
          EditStep step = new EditStep();
          editSequence[(--editSequenceLength)] = step;
          step.type = EditType.DELETE;
          step.startIndex = (--row + prefix);
          step.endIndex = (col + prefix);
          currentMatrixIndex -= h;
          continue;
        }
        // matching characters need no edit step
        if ((row != 0) && (col != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - h - 1)])
            && (oneLetters[(head + row - 1)] == twoLetters[(tail + col - 1)])) {
          row--;
          col--;
          currentMatrixIndex -= h + 1;
          // break returns to the outer loop, which resets previousAction to 0, so a match or a
          // replace ends any run.
          break;
        }
        if ((row != 0) && (col != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - h - 1)] + 1)) {
          EditStep step = new EditStep();
          editSequence[(--editSequenceLength)] = step;
          step.type = EditType.REPLACE;
          step.startIndex = (--row + prefix);
          step.endIndex = (--col + prefix);
          currentMatrixIndex -= h + 1;
          break;
        }
        if ((previousAction == 0) && (col != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - 1)] + 1)) {
          EditStep step = new EditStep();
          editSequence[(--editSequenceLength)] = step;
          step.type = EditType.INSERT;
          step.startIndex = (row + prefix);
          step.endIndex = (--col + prefix);
          currentMatrixIndex--;
          previousAction = -1;
          continue;
        }
        if ((previousAction == 0) && (row != 0) && (matrix[currentMatrixIndex] == matrix[(currentMatrixIndex - h)] + 1)) {
          EditStep step = new EditStep();
          editSequence[(--editSequenceLength)] = step;
          step.type = EditType.DELETE;
          step.startIndex = (--row + prefix);
          step.endIndex = (col + prefix);
          currentMatrixIndex -= h;
          previousAction = 1;
          continue;
        }
        if (!assertionsOff) {
          throw new AssertionError();
        }
      }
    }
  }
  

  /**
   * The first pass only counts hunks to size the array; the second repeats the same walk and fills
   * them, so the two loops must stay identical.
   */
  private static DiffHunk[] buildHunks(int one, int two, EditStep[] steps)
  {
    int size = steps.length;
    int i = 0; int j = 0;
    int hunkCounter = 0;
    
    // first pass: count the hunks
    int stepIter = 0;
    int hunkRemain = size;
    while (hunkRemain != 0)
    {
      // Skips KEEP steps; the decrement in the condition counts them off, and reaching zero ends
      // the pass.
      for (; (steps[stepIter].type == EditType.KEEP) && (--hunkRemain != 0); stepIter++) {}
      if (hunkRemain == 0)
        break;
      // A gap between the current positions and the next step's start is an unchanged stretch, so
      // it is one hunk.
      if ((i < steps[stepIter].startIndex) || (j < steps[stepIter].endIndex)) {
        hunkCounter++;
        i = steps[stepIter].startIndex;
        j = steps[stepIter].endIndex;
      }
      EditType type = steps[stepIter].type;
      // Consumes a run of same-type steps that continue exactly from the current positions:
      // REPLACE advances both, DELETE only i, INSERT only j.
      switch (type)
      {
      case REPLACE: 
        do {
          i++; j++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      case DELETE: 
        do {
          i++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      case INSERT: 
        do {
          j++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      default:
        break;
      }
    }
    
    // Text after the last edit, or the whole of both strings when there are no steps, forms one
    // trailing hunk.
    if ((i < one) || (j < two)) {
      hunkCounter++;
    }
    
    // one extra slot for the closing empty hunk
    DiffHunk[] hunks = new DiffHunk[hunkCounter + 1];
    
    // second pass: fill in the hunks between the edits
    i = 0; j = 0;
    int hunkIndex = 0;
    stepIter = 0; hunkRemain = size;
    while (hunkRemain != 0)
    {
      for (; (steps[stepIter].type == EditType.KEEP) && (--hunkRemain != 0); stepIter++) {}
      if (hunkRemain == 0)
        break;
      if ((i < steps[stepIter].startIndex) || (j < steps[stepIter].endIndex)) {
        DiffHunk hunk = new DiffHunk();
        hunk.startA = i;
        hunk.startB = j;
        // The stretch consists of diagonal matches, so its length is the same in one as in two.
        hunk.length = (steps[stepIter].startIndex - i);
        
        i = steps[stepIter].startIndex;
        j = steps[stepIter].endIndex;
        hunks[hunkIndex] = hunk;
        hunkIndex++;
      }
      EditType type = steps[stepIter].type;
      switch (type)
      {
      case REPLACE: 
        do {
          i++; j++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      case DELETE: 
        do {
          i++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      case INSERT: 
        do {
          j++; hunkRemain--; stepIter++;
        } while ((hunkRemain != 0) && (steps[stepIter].type == type) && 
          (i == steps[stepIter].startIndex) && (j == steps[stepIter].endIndex));
        break;
      
      default:
        break;
      }
    }
    
    if ((i < one) || (j < two)) {
      if ((!assertionsOff) && (one - i != two - j))
      {
        throw new AssertionError();
      }
      
      DiffHunk hunk = new DiffHunk();
      hunk.startA = i;
      hunk.startB = j;
      // one - i equals two - j here, because both tails are the unchanged ends of the strings.
      hunk.length = (one - i);
      hunks[hunkIndex] = hunk;
      
      hunkIndex++;
    }
    
    if (!assertionsOff) {
      if (hunkCounter != hunkIndex) {
        throw new AssertionError();
      }
    }
    

    // The closing empty hunk at (one, two) lets callers align the ends of the two strings.
    DiffHunk lastHunk = new DiffHunk();
    lastHunk.startA = one;
    lastHunk.startB = two;
    lastHunk.length = 0;
    hunks[hunkIndex] = lastHunk;
    
    return hunks;
  }
  
  /**
   * Returns (total length minus insert/delete distance) / total, which is twice the longest common
   * subsequence over the summed lengths. "abc" and "axc" give (6 - 2) / 6 ≈ 0.667, equal strings
   * give 1.0, and two empty strings give 0.0 / 0, which is NaN.
   */
  public static double similarity(String one, String two)
  {
    int totalLength = one.length() + two.length();
    
    char[] oneLetters = one.toCharArray();
    char[] twoLetters = two.toCharArray();
    
    int oneRemain = one.length();
    int twoRemain = two.length();
    
    int head = 0; int tail = 0;
    // skip the common prefix
    while ((oneRemain > 0) && (twoRemain > 0) && (oneLetters[head] == twoLetters[tail])) {
      oneRemain--; twoRemain--;
      head++; tail++;
    }
    
    // skip the common suffix
    while ((oneRemain > 0) && (twoRemain > 0) && 
      (oneLetters[(head + oneRemain - 1)] == twoLetters[(tail + twoRemain - 1)])) {
      oneRemain--; twoRemain--;
    }
    

    // oneRemain ends up holding the edit distance
    if (oneRemain == 0) {
      // When one middle part is empty, the distance is the other part's length, all insertions.
      oneRemain = twoRemain;
    }
    else if (twoRemain != 0)
    {
      // from here on twoLetters (from tail) is the shorter part with oneRemain chars,
      // oneLetters (from head) the longer part with twoRemain chars
      if (oneRemain > twoRemain) {
        int tmp = twoRemain;
        twoRemain = oneRemain;
        oneRemain = tmp;
      }
      else {
        char[] tmpLetters = twoLetters;
        twoLetters = oneLetters;
        oneLetters = tmpLetters;
        int tmp = tail;
        tail = head;
        head = tmp;
      }
      

      // One char against a longer part of n chars gives n - 1 when the char occurs in it (keep it,
      // insert the rest), otherwise n + 1 (delete it, insert all n).
      if (oneRemain == 1) {
        int longerPlusOne = twoRemain + 1;
        char firstPart = twoLetters[tail];
        boolean match = false;
        if (twoRemain != 0) {
          int k = 0;
          do {
            if (oneLetters[head + k] == firstPart) {
              match = true;
              break;
            }
            k++;
          } while (--twoRemain != 0);
        }
        
        oneRemain = (longerPlusOne - (match ? 2 : 0));
      }
      else {
        int rows = oneRemain + 1;
        int cols = twoRemain + 1;
        
        // Only one row is kept; matrix[k] still holds the previous row's value until column k is
        // overwritten.
        int[] matrix = new int[cols];
        int lastInRow = cols - 1;
        
        for (int k = 0; k < cols; k++) {
          matrix[k] = k;
        }
        
        // single row Levenshtein matrix
        for (int r = 1; r < rows; r++) {
          char iBig = twoLetters[(tail + r - 1)];
          int diagonal = r;
          int current = diagonal;
          int oneIndex = head;
          int k = 1;
          while (k <= lastInRow) {
            // On a match the diagonal becomes the previous row's value at column k - 1, since
            // diagonal held the last above minus nothing until this decrement. On a mismatch only
            // left + 1 and above + 1 compete, so no substitution is ever counted.
            if (iBig == oneLetters[oneIndex]) {
              diagonal--;
            } else {
              diagonal = current + 1;
            }
            oneIndex++;
            int above = matrix[k] + 1;
            if (diagonal > above) {
              current = above;
            } else {
              current = diagonal;
            }
            matrix[k] = current;
            k++;
            diagonal = above;
          }
        }
        
        // The last column of the last row is the distance between the two middle parts.
        oneRemain = matrix[lastInRow];
      }
    }
    return (double) (totalLength - oneRemain) / totalLength;
  }
}
