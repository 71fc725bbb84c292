/*
 * Backs a checkbox list of stations. Each bind fills a row from its station, restores its box from
 * a sparse array keyed by position and attaches a listener. Checking a box records it, shows a
 * footer view found in the hosting activity, sets a locked selection mode and redraws. After that
 * the checked box and, on later binds, every unchecked box are disabled, so in practice a single
 * station is chosen, which getCheckedItems reads back from the same array.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class SongCheckAdapter extends ArrayAdapter<Station> {

	List<Station> items;
	List<Station> itemsCopy;
	SparseBooleanArray checkedStates;
	Station currentItem;

	Activity activity;
	int layoutResId;

	RelativeLayout footerLayout;
	/**
	 * selectionMode is 0 until the first box is checked and then 1; the lock below reads it.
	 */
	int selectionMode;

	public SongCheckAdapter(Activity act, int resId, List<Station> objects) {
		super(act, resId, objects);
		activity = act;
		layoutResId = resId;
		items = objects;
		itemsCopy = new ArrayList<Station>();
		itemsCopy.addAll(items);
		checkedStates = new SparseBooleanArray();
	}

	/**
	 * Returns the stations at checked positions in list order; for example, checking the third of
	 * five stations yields a one-element list holding that station.
	 */
	public ArrayList<Station> getCheckedItems() {

		ArrayList<Station> checkedItems = new ArrayList<Station>();
		if (checkedStates != null) {
			for (int i = 0; i < items.size(); i++) {
				if (checkedStates.get(i)) {
					checkedItems.add(items.get(i));
				}
			}
		} else {
			checkedItems = null;
		}
		return checkedItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Station getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SongViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new SongViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}

		// The row shows the station's name and category, and its logo comes from the station's
		// first image name rather than the second one the other station rows use.
		currentItem = items.get(position);

		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		holder.title = (TextView) convertView.findViewById(R.id.song_name);
		holder.artist = (TextView) convertView.findViewById(R.id.artist_name);
		holder.image = (ImageView) convertView.findViewById(R.id.song_image);

		// The footer is looked up in the activity on each bind, and the click listener uses
		// whatever this field holds when it fires.
		footerLayout = (RelativeLayout) activity
				.findViewById(R.id.alarm_radio_footer);

		holder.title.setText(currentItem.getRadioName());
		holder.artist.setText(currentItem.getCategoryName());
		DrawableRequestBuilder glide = Glide
				.with(getContext())
				.load("http://stations.example/webservice/cuckooradio/public/admin-ui/web/upload/radio_image/"
						+ currentItem.getRadioImage());
		glide.dontAnimate();
		glide.placeholder(R.mipmap.ic_launcher);
		glide.centerCrop();
		glide.diskCacheStrategy(DiskCacheStrategy.NONE);
		glide.skipMemoryCache(true);

		glide.into(holder.image);

		if (RadiophonyService.getInstance().isPlaying()) {
			Station currentStation = RadiophonyService.getInstance()
					.getStation();

			if (currentStation.getRadioName()
					.equals(currentItem.getRadioName())) {

			}
		}
		if (AppState.playSource.equals("0")) {

		}

		// The tag is set before setChecked so that a callback from the listener still attached to
		// a recycled box records against this row's position.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(checkedStates.get(position));

		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						int checkedPosition = (Integer) buttonView.getTag();

						checkedStates.put(checkedPosition, isChecked);

						// once an item is checked, show the footer and lock further selection
						if (isChecked) {
							footerLayout.setVisibility(View.VISIBLE);
							selectionMode = 1;
							// holder belongs to this row's view, so only the box just checked is
							// disabled here; the rebind triggered next disables the rest.
							holder.checkBox.setClickable(false);
							holder.checkBox.setEnabled(false);
						}
						notifyDataSetChanged();
					}
				});

		// Nothing in this class resets selectionMode, so once it is 1 every unchecked row bound
		// afterwards is disabled.
		if (selectionMode == 1 && !checkedStates.get(position)) {
			holder.checkBox.setClickable(false);
			holder.checkBox.setChecked(false);
			holder.checkBox.setEnabled(false);
		}

		return convertView;
	}

	public class SongViewHolder {

		public CheckBox checkBox;
		public TextView title, artist;
		public ImageView image;
	}

}
