/*
 * Backs a list of station groups, showing for each the name, category and logo of the group's
 * favorite station. getView reuses row holders from view tags, looks up the row's labels, logo and
 * two buttons, applies an asset font and loads the logo through Glide. An empty or null list
 * produces a toast instead of a bound row.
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

import app.radio.model.RadioGroup;
import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class StationManageAdapter extends ArrayAdapter<RadioGroup> {

	/**
	 * items is the list shared with the superclass; itemsCopy is a snapshot of it taken once at
	 * construction.
	 */
	List<RadioGroup> items;
	List<RadioGroup> itemsCopy;
	RadioGroup currentItem;

	Activity activity;
	int layoutResId;

	public StationManageAdapter(Activity a, int rId, List<RadioGroup> stations) {
		super(a, rId, stations);

		activity = a;
		layoutResId = rId;
		items = stations;
		itemsCopy = new ArrayList<RadioGroup>();

		// A null list is accepted and leaves the snapshot empty.
		if (items != null) {
			itemsCopy.addAll(items);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ManageViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			holder = new ManageViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ManageViewHolder) convertView.getTag();
		}

		if (items == null || items.isEmpty()) {
			Toast.makeText(activity, "No Records Found", Toast.LENGTH_SHORT)
					.show();
		} else {

			// Every displayed value comes through getFavoriteStation, so each group must have a
			// favorite station or binding fails.
			currentItem = items.get(position);

			holder.label = (TextView) convertView.findViewById(R.id.row_label);
			holder.category = (TextView) convertView
					.findViewById(R.id.row_category);
			holder.logo = (ImageView) convertView.findViewById(R.id.row_logo);

			holder.saveButton = (Button) convertView
					.findViewById(R.id.btn_save_station);

			holder.deleteButton = (Button) convertView
					.findViewById(R.id.btn_delete);

			// The font file is read from assets again on every bind.
			Typeface font = Typeface.createFromAsset(activity.getAssets(),
					"fonts/NotoSans-Regular.ttf");

			holder.label.setTypeface(font);
			holder.category.setTypeface(font);

			holder.label.setText(currentItem.getFavoriteStation()
					.getRadioName());
			holder.category.setText(currentItem.getFavoriteStation()
					.getCategoryName());
			// Caching is disabled at both levels, so the favorite station's logo is fetched again
			// each time a row is bound.
			DrawableRequestBuilder glide = Glide
					.with(getContext())
					.load("http://stations.example/webservice/cuckooradio/public/admin-ui/web/upload/radio_image/"
							+ currentItem.getFavoriteStation()
									.getRadioImage2());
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
						currentItem.getFavoriteStation().getRadioName())) {
				}
			}
			if (!AppState.playSource.equals("0")) {
			}
		}

		return convertView;
	}

	public class ManageViewHolder {

		TextView label, category;
		ImageView logo;
		Button saveButton, deleteButton;

	}

}
