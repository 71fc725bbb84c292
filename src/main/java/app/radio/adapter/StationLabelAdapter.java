/*
 * Backs a read-only list of stations, each row showing the name and category in an asset font and
 * a logo loaded by Glide. getView reuses each row's holder from its tag and binds from the list
 * given at construction, consulting no playback state.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.radio.model.Station;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;

import java.util.ArrayList;
import java.util.List;

public class StationLabelAdapter extends ArrayAdapter<Station> {

	/**
	 * items is shared with the superclass; itemsCopy is a snapshot that needs a non-null list at
	 * construction.
	 */
	List<Station> items;
	List<Station> itemsCopy;
	Station currentItem;

	Activity activity;
	int layoutResId;

	public StationLabelAdapter(Activity a, int rId, List<Station> stations) {
		super(a, rId, stations);

		activity = a;
		layoutResId = rId;
		items = stations;
		itemsCopy = new ArrayList<Station>();
		itemsCopy.addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StationViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new StationViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (StationViewHolder) convertView.getTag();
		}

		if (items != null) {
			// Positions beyond the list's size return the row untouched. For example, with 3
			// stations, position 3 gives 3 + 1 > 3 and is skipped.
			if (position + 1 > items.size()) {
			} else {
				currentItem = items.get(position);

				holder.label = (TextView) convertView
						.findViewById(R.id.row_label);
				holder.category = (TextView) convertView
						.findViewById(R.id.row_category);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.row_logo);

				holder.playIcon = (ImageView) convertView
						.findViewById(R.id.row_play);

				Typeface font = Typeface.createFromAsset(
						activity.getAssets(),
						"fonts/NotoSans-Regular.ttf");

				holder.label.setTypeface(font);
				holder.category.setTypeface(font);

				holder.label.setText(currentItem.getRadioName());
				holder.category.setText(currentItem.getCategoryName());
				// The logo URL is a fixed base path plus the station's second image name. Caching
				// is off, so each bind downloads it again, with the launcher icon shown meanwhile.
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
			}
		}

		return convertView;
	}

	public class StationViewHolder {

		public TextView label, category;
		public ImageView logo, playIcon;

	}

}
