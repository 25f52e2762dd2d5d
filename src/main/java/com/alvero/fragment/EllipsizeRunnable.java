/*
 * Holds a TextView and the words of its text so that, when run, it can rewrite the view's text
 * from those words and measure it again.
 */
package com.alvero.fragment;

import android.widget.TextView;

final class EllipsizeRunnable implements Runnable {
    final OrderStatusFragment fragment;
    final TextView textView;
    final String[] words;

    EllipsizeRunnable(OrderStatusFragment fragment, TextView textView, String[] words) {
        this.fragment = fragment;
        this.textView = textView;
        this.words = words;
    }

    // Drops trailing words and appends "..." until the text fits in fewer than three lines.
    @Override
    public final void run() {
        int lineCount = this.textView.getLineCount();
        // getLineCount returns 0 while the view has no layout, so running before layout changes
        // nothing.
        if (lineCount >= 3) {
            int i = 0;
            while (lineCount >= 3) {
                i++;
                String str = "";
                // Pass i keeps words[0] through words[length-i-1]; for words {a,b,c,d}, pass 1
                // gives "a b c..." and pass 2 gives "a b...".
                for (int wordIndex = 0; wordIndex < (this.words.length - i) - 1; wordIndex++) {
                    str = str + this.words[wordIndex] + " ";
                }
                // The shortest result is the first word plus "...", reached when i is length-1;
                // the next pass finds no word left and stops even if three or more lines remain.
                if ((this.words.length - i) - 1 >= 0) {
                    String truncated = str + this.words[(this.words.length - i) - 1];
                    StringBuilder sb = new StringBuilder(truncated);
                    sb.append("...");
                    this.textView.setText(sb.toString());
                    this.textView.buildLayer();
                    this.textView.buildDrawingCache();
                    lineCount = this.textView.getLineCount();
                } else {
                    break;
                }
            }
        }
    }
}
