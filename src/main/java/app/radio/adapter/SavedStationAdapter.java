/*
 * Backs a list of saved entries, each wrapping a station, and draws the station's name, category
 * and logo while marking the row whose station is playing. getView binds rows from the list given
 * at construction and reuses each row's holder from its tag. It loads the logo with Glide and
 * reads the playback service and the shared play source to decide whether the play icon appears.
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

import app.radio.model.RadioItem;
import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class SavedStationAdapter extends ArrayAdapter<RadioItem> {

	/**
	 * items is the list shared with the superclass; itemsCopy is a snapshot taken at construction,
	 * which needs a non-null list because addAll is called on it.
	 */
	List<RadioItem> items;
	List<RadioItem> itemsCopy;
	RadioItem currentItem;

	Activity activity;
	int layoutResId;
	public SavedStationAdapter(Activity a, int rId, List<RadioItem> stations) {
		super(a, rId, stations);

		activity = a;
		layoutResId = rId;
		items = stations;
		itemsCopy = new ArrayList<RadioItem>();
		itemsCopy.addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SavedStationViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new SavedStationViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (SavedStationViewHolder) convertView.getTag();
		}

		if (items != null) {
			// A position past the end leaves the row as it was, unbound, instead of failing on
			// get.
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

				holder.saveButton = (Button) convertView
						.findViewById(R.id.btn_save_station);

				holder.deleteButton = (Button) convertView
						.findViewById(R.id.btn_delete);

				Typeface font = Typeface.createFromAsset(
						activity.getAssets(),
						"fonts/NotoSans-Regular.ttf");

				holder.label.setTypeface(font);
				holder.category.setTypeface(font);

				holder.label.setText(currentItem.getStation().getRadioName());
				holder.category.setText(currentItem.getStation().getCategoryName());
				// The logo URL is a fixed base path plus the wrapped station's second image name,
				// fetched with no disk or memory caching, so each bind loads it again.
				DrawableRequestBuilder glide = Glide
						.with(getContext())
						.load("http://stations.example/webservice/cuckooradio/public/admin-ui/web/upload/radio_image/"
								+ currentItem.getStation().getRadioImage2());
				glide.dontAnimate();
				glide.placeholder(R.mipmap.ic_launcher);
				glide.centerCrop();
				glide.diskCacheStrategy(DiskCacheStrategy.NONE);
				glide.skipMemoryCache(true);

				glide.into(holder.logo);

				// The icon is shown only when the service is playing a station with this row's
				// name, and hidden otherwise, so a reused row does not keep it.
				if (RadiophonyService.getInstance().isPlaying()) {
					Station currentStation = RadiophonyService.getInstance()
							.getStation();

					// Rows are matched to the playing station by name only, so two entries with
					// the same name both show the icon.
					if (currentStation.getRadioName().equals(
							currentItem.getStation().getRadioName())) {
						holder.playIcon.setVisibility(View.VISIBLE);
					} else {
						holder.playIcon.setVisibility(View.GONE);
					}
				} else {
					holder.playIcon.setVisibility(View.GONE);
				}
				// Any play source other than "0" hides the icon whatever the match above found.
				// For example, while "Radio One" plays, its row shows the icon only when the
				// source is "0".
				if (!AppState.playSource.equals("0")) {
					holder.playIcon.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	public class SavedStationViewHolder {

		TextView label, category;
		ImageView logo, playIcon;
		Button saveButton, deleteButton;

	}

}
