/*
 * Builds rows from three parallel arrays of titles, subtitles and image resource ids, all read at
 * the same position. The superclass receives the titles array, so the row count equals its length
 * and the other two arrays must be at least that long.
 */
package app.radio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybeto.android.cuckooradio.R;

public class TitleSubtitleImageAdapter extends ArrayAdapter<String>{
	private final Activity activity;
	private final String[] titles;
	private final String[] subtitles;
	private final Integer[] images;
	public TitleSubtitleImageAdapter(Activity activity, String[] titles, String[] subtitles, Integer[] images) {
		super(activity, R.layout.list_single, titles);
		
		this.activity = activity;
		this.titles = titles;
		this.subtitles = subtitles;
		this.images = images;
	}
 
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the recycled view argument is ignored, so no
		// holder is needed.
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView= inflater.inflate(R.layout.list_single, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
		TextView txtSubTitle = (TextView) rowView.findViewById(R.id.subtitle);
 
		ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
		txtTitle.setText(titles[position]);
		txtSubTitle.setText(subtitles[position]);
		imageView.setImageResource(images[position]);
		return rowView;
	}
}
