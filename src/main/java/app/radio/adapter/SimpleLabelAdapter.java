/*
 * Backs a list of plain text rows, each drawn in a font loaded from the app's assets; rows are
 * reused through a holder kept in each view's tag.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleLabelAdapter extends ArrayAdapter<String> {

	/**
	 * items is the list shared with the superclass; itemsCopy is a snapshot taken at construction
	 * and needs a non-null list.
	 */
	List<String> items;
	List<String> itemsCopy;

	Activity activity;
	int layoutResId;

	public SimpleLabelAdapter(Activity a, int rId, List<String> listItem) {
		super(a, rId, listItem);

		activity = a;
		layoutResId = rId;
		items = listItem;
		itemsCopy = new ArrayList<String>();
		itemsCopy.addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SimpleLabelViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new SimpleLabelViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (SimpleLabelViewHolder) convertView.getTag();
		}

		// An empty or null list produces a short toast and returns the row unbound.
		if (items == null || items.isEmpty()) {
			Toast.makeText(activity, "No Records Found",
					Toast.LENGTH_SHORT).show();
		} else {
			String currentItem = items.get(position);
			holder.label = (TextView) convertView.findViewById(R.id.row_label);

			// The typeface is created from the asset file again on every bind.
			Typeface font = Typeface.createFromAsset(activity.getAssets(),
					"fonts/NotoSans-Regular.ttf");

			holder.label.setTypeface(font);
			holder.label.setText(currentItem);

		}

		return convertView;
	}

	public class SimpleLabelViewHolder {
		TextView label;
	}

}
