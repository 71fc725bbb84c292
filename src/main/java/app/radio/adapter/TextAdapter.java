/*
 * Fills each row with one string from the given list, reusing a recycled row and its holder when
 * one is offered. getView reads directly from the list passed to the constructor, which is the
 * same object the base class holds.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;

import java.util.List;

public class TextAdapter extends ArrayAdapter<String> {
    Activity activity;
    int layoutResId;
    List<String> items;
    String currentText;

    public TextAdapter(Activity activity, int resource, List<String> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.items = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new TextViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (TextViewHolder) convertView.getTag();
        }

        // There is no range check here, so the position has to be within items; currentText keeps
        // the last bound string.
        currentText = items.get(position);
        holder.textView = (TextView)convertView.findViewById(R.id.text);


        holder.textView.setText(currentText);


        return convertView;
    }

    public class TextViewHolder{
        public TextView textView;
    }
}
