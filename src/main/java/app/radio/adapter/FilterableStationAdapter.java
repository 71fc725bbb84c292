/*
 * Backs a list of stations whose rows show a name, a category and a logo, and lets the rows be
 * narrowed by a name search. The constructor snapshots the starting stations into a second list.
 * filterByName rebuilds the live list from that snapshot and redraws the list, and getView then
 * binds each row from the live list, reusing rows through a holder kept in the view's tag.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterableStationAdapter extends ArrayAdapter<Station> {

	/**
	 * items is the very list given to the superclass, so clearing or refilling it changes what the
	 * adapter counts and draws; itemsCopy is the unfiltered snapshot that filtering reads and
	 * never alters.
	 */
	List<Station> items;
	List<Station> itemsCopy;
	Station currentItem;

	Activity activity;
	int layoutResId;

	public FilterableStationAdapter(Activity a, int rId, List<Station> stations) {
		super(a, rId, stations);

		activity = a;
		layoutResId = rId;
		items = stations;
		itemsCopy = new ArrayList<Station>();

		// A null list is accepted here and leaves the snapshot empty.
		if (items != null) {
			itemsCopy.addAll(items);
		}
	}

	/**
	 * Matches regardless of case by lowercasing both sides with the default locale and testing for
	 * a substring, keeping snapshot order. For example "JAZZ" becomes "jazz" and keeps a station
	 * named "Smooth Jazz FM" but drops "Rock 101". An empty string restores every snapshot entry,
	 * and search must not be null.
	 */
	public void filterByName(String search) {
		search = search.toLowerCase(Locale.getDefault());
		items.clear();
		if (search.length() == 0) {
			items.addAll(itemsCopy);
		} else {
			for (Station item : itemsCopy) {
				if (item.getRadioName().toLowerCase(Locale.getDefault())
						.contains(search)) {
					items.add(item);
				}
			}
		}
		// Without this the list keeps drawing the old rows and count.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FilterableStationViewHolder holder;

		// A new row gets a fresh holder stored in its tag, and a recycled row reuses its holder,
		// though the child views are looked up again on every bind below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new FilterableStationViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (FilterableStationViewHolder) convertView.getTag();
		}

		// With nothing to show, a short toast appears and the row is returned unbound.
		if (items == null || items.isEmpty()) {
			Toast.makeText(activity, "No Records Found", Toast.LENGTH_SHORT)
					.show();
		} else {

			currentItem = items.get(position);

			holder.label = (TextView) convertView.findViewById(R.id.row_label);
			holder.category = (TextView) convertView
					.findViewById(R.id.row_category);
			holder.logo = (ImageView) convertView.findViewById(R.id.row_logo);

			holder.saveButton = (Button) convertView
					.findViewById(R.id.btn_save_station);

			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete);

			Typeface font = Typeface.createFromAsset(activity.getAssets(),
					"fonts/NotoSans-Regular.ttf");

			holder.label.setTypeface(font);
			holder.category.setTypeface(font);

			holder.label.setText(currentItem.getRadioName());
			holder.category.setText(currentItem.getCategoryName());
			// Image loading skips both Glide's disk and memory caches, so each bind requests the
			// logo again and shows the launcher icon until it arrives.
			DrawableRequestBuilder glide = Glide
					.with(getContext())
					.load("http://stations.example/webservice/cuckooradio/public/admin-ui/web/upload/radio_image/"
							+ currentItem.getRadioImage2());
			glide.dontAnimate();
			glide.placeholder(R.mipmap.ic_launcher);
			glide.centerCrop();
			glide.diskCacheStrategy(DiskCacheStrategy.NONE);
			glide.skipMemoryCache(true);

			glide.into(holder.logo);

			if (RadiophonyService.getInstance().isPlaying()) {
				Station currentStation = RadiophonyService.getInstance()
						.getStation();

				if (currentStation.getRadioName().equals(
						currentItem.getRadioName())) {
				}
			}
			if (!AppState.playSource.equals("0")) {
			}
		}

		return convertView;
	}

	public class FilterableStationViewHolder {

		TextView label, category;
		ImageView logo;
		Button saveButton, deleteButton;

	}

}
