/*
 * Shows every code point from FIRST_EMOJI through LAST_EMOJI as a character in a seven-column grid
 * of equal-height cells. The list built in onCreateView backs both the adapter and the click
 * handler, so a tapped position maps straight to its Emojicon. Taps reach the host activity only
 * between onAttach and onDetach, which set and clear the listener.
 */
package com.garritia.hd.view.emoj;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garritia.hd.utils.UIUtils;
import com.garritia.hd.view.emoj.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of emoji (the emoticons block U+1F600..U+1F64F); a tap is reported to the host activity
 * when it implements OnEmojiconClickedListener. Shown inside EmojiconsFragment.
 */
public class EmojiconGridFragment extends Fragment {

    /**
     * Both bounds are inclusive, which gives 0x1F64F - 0x1F600 + 1 = 80 emoji: eleven full rows of
     * seven and three cells in a twelfth row.
     */
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private OnEmojiconClickedListener clickedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is null when the activity does not implement the interface, so taps are
        // dropped instead of failing a cast.
        clickedListener = getActivity() instanceof OnEmojiconClickedListener
                ? (OnEmojiconClickedListener) getActivity() : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clickedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Emojicon> emojicons = new ArrayList<>();
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            emojicons.add(Emojicon.fromCodePoint(codePoint));
        }
        // Converted once per created view, so every cell gets the same height in pixels.
        final int cellHeight = (int) UIUtils.dpToPx(getResources(), 44);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        // Resource id 0 is never used, because getView builds its own TextView rather than
        // inflating one.
        grid.setAdapter(new ArrayAdapter<Emojicon>(getContext(), 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its gravity, size and layout params, so only its text is
                // set again.
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(parent.getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
                }
                cell.setText(getItem(position).getEmoji());
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickedListener != null) {
                    // position indexes the same list the adapter shows, so the tapped cell's own
                    // emoji is passed on.
                    clickedListener.onEmojiconClicked(emojicons.get(position));
                }
            }
        });
        return grid;
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
