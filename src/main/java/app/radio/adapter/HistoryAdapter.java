/*
 * Shows each RadioSearch entry as a row with its station's name and image. getView reuses or
 * inflates the row view and skips binding when the list is missing or the position is past its
 * end. Otherwise it fills in the name text and starts a Glide load of the station image. The
 * adapter keeps the caller's list as its live data, plus a separate copy taken at construction.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.radio.model.RadioSearch;
import app.radio.net.AppState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<RadioSearch> {
    Activity activity;
    int layoutResId;
    List<RadioSearch> items;
    RadioSearch currentItem;
    List<RadioSearch> allItems;

    public HistoryAdapter(Activity activity, int resource, List<RadioSearch> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.items = objects;
        allItems = new ArrayList<>();
        allItems.addAll(objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new HistoryViewHolder();
            // Tagging the row with its holder lets later calls with this recycled view recover it.
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // With 3 items, position 3 gives 3+1>3 and returns the view unbound, so a recycled row
        // keeps whatever it last showed. Position 2 gives 3>3, which is false, so the row is
        // bound.
        if(items==null)
            return convertView;
        else if(position+1>items.size())
            return convertView;

        currentItem = items.get(position);
        holder.nameText = (TextView)convertView.findViewById(R.id.history_radio_name);
        holder.logoView = (ImageView)convertView.findViewById(R.id.history_radio_logo);

        holder.nameText.setText(currentItem.getSearchStation().getRadioName());

        // The image address is a fixed server path followed by the station's getRadioImage()
        // value. Caching is disabled on disk and in memory, so each bind requests it again while
        // the launcher icon is shown.
        Glide.with(getContext())
                .load("http://radio.example/webservice/radio/public/admin-ui/web/upload/radio_image/" + currentItem.getSearchStation().getRadioImage())
                .placeholder(R.mipmap.ic_launcher)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache(true)
                .into(holder.logoView);

        boolean isPlaying = RadiophonyService.getInstance().isPlaying();
        boolean isOurStation = isPlaying
                && RadiophonyService.getInstance().getStation().getRadioName().equals(currentItem.getSearchStation().getRadioName());

        if(AppState.playSource.equals("0")) {
        }
        return convertView;
    }

    public class HistoryViewHolder{
        public TextView nameText;
        public ImageView logoView;
    }
}
