/*
 * Stand-in for com.binaryfork.spanny.Spanny (library com.binaryfork:spanny, not served here): a
 * SpannableStringBuilder that appends text with spans covering just the appended part. Only the
 * members the app calls: the two constructors and the two append forms.
 */
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object... spans) {
        super(text);
        setSpans(0, spans);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends the text; each span covers the appended text only.
     */
    public Spanny append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        setSpans(start, spans);
        return this;
    }

    private void setSpans(int start, Object... spans) {
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
