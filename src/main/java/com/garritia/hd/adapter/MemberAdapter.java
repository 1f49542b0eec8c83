/*
 * Lists member names as plain strings, one per row, inflating the row layout once and reusing it
 * through a ViewHolder stored in the view tag.
 */
package com.garritia.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garritia.hd.R;

import java.util.List;

public class MemberAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public MemberAdapter(Context context, List<String> members) {
        super(context, 0, members);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_team_member_item, parent, false);
            ViewHolder holder = new ViewHolder();
            // Only the user_desc text view is looked up; it shows the whole member string.
            holder.text = (TextView) convertView.findViewById(R.id.user_desc);
            convertView.setTag(holder);
        }
        // getItem reads from the list handed to the constructor.
        bindView(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindView(String member, ViewHolder holder) {
        holder.text.setText(member);
    }

    protected class ViewHolder {
        TextView text;
    }
}
