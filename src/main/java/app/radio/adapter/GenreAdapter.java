/*
 * Binds a list of AddressInfo items to list rows, where each row shows only a logo image that
 * Glide loads. The constructor keeps the caller's list as the live data and also copies it into a
 * separate snapshot. getView reuses a recycled row when one is offered, or otherwise inflates the
 * layout, and then loads the image for the item at that position.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.radio.model.AddressInfo;
import app.radio.net.AppState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends ArrayAdapter<AddressInfo> {
    Activity activity;
    int layoutResId;
    List<AddressInfo> items;
    /**
     * Overwritten on each getView call, so it holds the item of the row bound most recently.
     */
    AddressInfo currentItem;
    List<AddressInfo> allItems;

    public GenreAdapter(Activity activity, int resource, List<AddressInfo> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.items = objects;
        // A copy, so later changes to the caller's list do not show up here.
        allItems = new ArrayList<>();
        allItems.addAll(objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new GenreViewHolder();
            // Storing the holder as the view's tag lets a recycled row hand it back in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (GenreViewHolder)convertView.getTag();
        }

        currentItem = items.get(position);

        holder.logoView = (ImageView)convertView.findViewById(R.id.row_logo);

        // The logo source is the item's getZipcode() value. With both the disk and memory caches
        // off, every bind fetches it again, and the launcher icon shows until it arrives.
        Glide.with(getContext())
                .load(currentItem.getZipcode())
                .dontAnimate()
                .placeholder(R.mipmap.ic_launcher)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache(true)
                .into(holder.logoView);

        boolean isPlaying = RadiophonyService.getInstance().isPlaying();
        boolean isOurStation = isPlaying
                && RadiophonyService.getInstance().getStation().getRadioName().equals(currentItem.getCity());

        if(AppState.playSource.equals("0")) {

            if (isOurStation) {
            }
        }


        return convertView;
    }

    public class GenreViewHolder{
        public ImageView logoView;
    }
}
