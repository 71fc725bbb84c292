/*
 * Backs a multi-select list of episodes, each row showing two text fields, an image and a
 * checkbox. Check state lives in a sparse array keyed by position rather than in the row views, so
 * recycled rows are restored on each bind. One shared listener records every toggle into that
 * array, and getCheckedItems reads it back against the current list.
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
import android.widget.TextView;

import app.radio.model.Episode;
import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class SelectableSongAdapter extends ArrayAdapter<Episode> {

	List<Episode> items;
	List<Episode> itemsCopy;
	/**
	 * Keys are list positions; a missing key reads as false, so every row starts unchecked.
	 */
	SparseBooleanArray checkedStates;
	Episode currentItem;

	Activity activity;
	int layoutResId;

	public SelectableSongAdapter(Activity act, int resId, List<Episode> objects) {
		super(act, resId, objects);
		activity = act;
		layoutResId = resId;
		items = objects;
		itemsCopy = new ArrayList<Episode>();
		itemsCopy.addAll(items);
		checkedStates = new SparseBooleanArray();
	}

	/**
	 * Walks every position and keeps the items whose key is true, in list order. For example, with
	 * three episodes and positions 0 and 2 checked, it returns the first and third. Because keys
	 * are positions, the result matches only while the list keeps the order it had when the boxes
	 * were checked.
	 */
	public ArrayList<Episode> getCheckedItems() {

		ArrayList<Episode> checkedItems = new ArrayList<Episode>();
		for (int i = 0; i < items.size(); i++) {
			if (checkedStates.get(i)) {
				checkedItems.add(items.get(i));
			}
		}
		return checkedItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Episode getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SelectableSongViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new SelectableSongViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (SelectableSongViewHolder) convertView.getTag();
		}

		// The upper text gets the episode summary and the lower one its title; the image path is a
		// fixed base plus the episode's url value.
		currentItem = items.get(position);

		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		holder.title = (TextView) convertView.findViewById(R.id.song_name);
		holder.artist = (TextView) convertView.findViewById(R.id.artist_name);
		holder.image = (ImageView) convertView.findViewById(R.id.song_image);

		holder.title.setText(currentItem.getSummary());
		holder.artist.setText(currentItem.getTitle());
		DrawableRequestBuilder glide = Glide.with(getContext()).load(
				"http://stations.example/audiolibrary/"
						+ currentItem.getUrl());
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
					.equals(currentItem.getSummary())) {

			}
		}
		if (AppState.playSource.equals("0")) {

		}

		// The tag is updated before setChecked because the recycled box still carries the shared
		// listener, and any callback it fires must write to this row's position, not the one the
		// view showed before.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(checkedStates.get(position));
		holder.checkBox.setOnCheckedChangeListener(checkListener);

		return convertView;
	}

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			checkedStates.put((Integer) buttonView.getTag(), isChecked);
		}

	};

	public class SelectableSongViewHolder {

		public CheckBox checkBox;
		public TextView title, artist;
		public ImageView image;
	}

}
