package com.garritia.hd.view.emoj;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.utils.UIUtils;
import com.garritia.hd.view.emoj.emoji.Emojicon;

/**
 * Emoji panel: an EmojiconGridFragment above a backspace key. Emoji taps reach the host activity
 * through EmojiconGridFragment.OnEmojiconClickedListener, the backspace key through
 * OnEmojiconBackspaceClickedListener; the host edits its EditText with input and backspace.
 */
public class EmojiconsFragment extends Fragment {

    private OnEmojiconBackspaceClickedListener backspaceListener;

    /**
     * @param useSystemDefault whether emoji use the system font; this panel has no emoji images of
     *                         its own, so they always do
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the activity is asked, as in EmojiconGridFragment; with no listener, backspace taps
        // do nothing.
        backspaceListener = getActivity() instanceof OnEmojiconBackspaceClickedListener
                ? (OnEmojiconBackspaceClickedListener) getActivity() : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backspaceListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);

        FrameLayout gridContainer = new FrameLayout(context);
        // The child grid is added under this id in onViewCreated. A fixed id lets the child
        // fragment manager find the container again after a restore.
        gridContainer.setId(R.id.emojicon_grid);
        // Height 0 with weight 1 gives the grid all the height left after the backspace row.
        panel.addView(gridContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        int padding = (int) UIUtils.dpToPx(getResources(), 12);
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        backspace.setTextColor(Color.DKGRAY);
        // The sides get twice the 12dp base and top and bottom get half of it. At density 2 that
        // is 48px and 12px.
        backspace.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backspaceLp.gravity = Gravity.RIGHT;
        panel.addView(backspace, backspaceLp);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // after a restore the child fragment manager brings the grid back by itself
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.emojicon_grid, new EmojiconGridFragment()).commit();
        }
    }

    /**
     * Puts the emoji in place of the selection (or at the cursor; at the end without one).
     */
    public static void input(EditText editText, Emojicon emojicon) {
        String emoji = emojicon.getEmoji();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // -1 when the field has no cursor or selection; the emoji then goes at the end.
        if (start < 0) {
            editText.append(emoji);
        } else {
            Editable text = editText.getText();
            // A selection made backwards has start after end, and replace needs the lower bound
            // first.
            text.replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
        }
    }

    /**
     * Deletes as the DEL key does: the selection, or the character (emoji) before the cursor.
     */
    public static void backspace(EditText editText) {
        // Sent as a down and up pair, like a real key press. The EditText's own key handling does
        // the deleting, including removing a selection.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
