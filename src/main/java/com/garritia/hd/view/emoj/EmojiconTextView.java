package com.garritia.hd.view.emoj;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws the emoji characters of its text at the emoji size (setEmojiconSize, in
 * pixels); the other characters keep the text size.
 */
public class EmojiconTextView extends TextView {

    /** Emoji size in px; 0 leaves emoji at the text size. */
    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // Passes the current text through setText again so that its emoji take the new size.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // called by the TextView constructor too, before emojiconSize is set
        if (emojiconSize > 0 && text != null && text.length() > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // Old size spans go first, so setting the text again, as setEmojiconSize does, never
            // stacks them. The caller's own AbsoluteSizeSpans stay.
            for (EmojiSizeSpan old : builder.getSpans(0, builder.length(), EmojiSizeSpan.class)) {
                builder.removeSpan(old);
            }
            int i = 0;
            while (i < builder.length()) {
                // Walks by code point, so a surrogate pair gets a single span that covers both
                // chars.
                int codePoint = Character.codePointAt(builder, i);
                int next = i + Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    builder.setSpan(new EmojiSizeSpan(emojiconSize), i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = next;
            }
            text = builder;
        }
        super.setText(text, type);
    }

    static boolean isEmoji(int codePoint) {
        // Two ranges, U+1F300..U+1FAFF and U+2600..U+27BF. Every other code point keeps the text
        // size.
        return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }

    /** The size span this view sets, told apart from spans of the caller. */
    private static class EmojiSizeSpan extends AbsoluteSizeSpan {
        EmojiSizeSpan(int size) {
            super(size);
        }
    }
}
