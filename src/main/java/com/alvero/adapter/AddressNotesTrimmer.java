package com.alvero.adapter;

import android.util.Log;
import android.widget.TextView;

/**
 * Drops words from the end of the notes, adding "...", until they fit on one line.
 * Notes that already fit on one line, or are a single word, are left as they are.
 */
final class AddressNotesTrimmer implements Runnable {
    final SelectableAddressAdapter adapter;
    final TextView textView;
    final String[] words;

    AddressNotesTrimmer(SelectableAddressAdapter selectableAddressAdapter, TextView text, String[] words) {
        this.adapter = selectableAddressAdapter;
        this.textView = text;
        this.words = words;
        text.setTag(this);
    }

    @Override
    public void run() {
        if (textView.getTag() != this) {
            return;
        }
        int lineCount = textView.getLineCount();
        Log.e("lineCout Pre", Integer.toString(lineCount));
        if (lineCount < 2 || words.length <= 1) {
            return;
        } else {
            // x counts the words dropped. With "Ring the back bell", x=1 gives "Ring the back...",
            // x=2 gives "Ring the...", x=3 gives "Ring...", and x=4 ends the loop, so the first
            // word always stays.
            int x = 0;
            while (lineCount >= 2) {
                x++;
                if ((words.length - x - 1) >= 0) {
                    String str = "";

                    for (int i = 0; i < (words.length - x - 1); i++) {
                        str += words[i] + " ";
                    }

                    str += words[words.length - x - 1];
                    str += "...";

                    this.textView.setText(str);
                    this.textView.buildLayer();
                    this.textView.buildDrawingCache();
                } else {break;}

                // Update how many lines the notes take up to see if another word must be dropped
                lineCount = textView.getLineCount();
                Log.e("lineCout Post", Integer.toString(lineCount));
            }
        }
    }
}
