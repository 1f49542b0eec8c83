package com.garritia.hd.view.emoj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Comment input that takes emoji from EmojiconsFragment (EmojiconsFragment.input / backspace);
 * the emoji are plain Unicode characters drawn by the system font.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from a layout; without it the view cannot be declared in XML.
     */
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
