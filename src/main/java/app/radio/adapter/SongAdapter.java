/*
 * Binds Episode items to rows that show a text line and an image. getView reuses a recycled row,
 * or inflates one and stores a holder in its tag. It then writes the episode's getSummary() into
 * the name view and has Glide load the image. The item is read at the given position with no
 * bounds check, so the position must be below the list size.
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

import app.radio.model.Episode;
import app.radio.net.AppState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends ArrayAdapter<Episode> {
    Activity activity;
    int layoutResId;
    List<Episode> items;
    Episode currentItem;
    List<Episode> allItems;

    public SongAdapter(Activity activity, int resource, List<Episode> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.items = objects;
        // Snapshot of the list at construction, separate from the live items list.
        allItems = new ArrayList<>();
        allItems.addAll(objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new SongViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder)convertView.getTag();
        }

        // Replaced on each bind, so afterwards it refers to the row bound last.
        currentItem = items.get(position);
        holder.nameText = (TextView)convertView.findViewById(R.id.song_name);
        holder.imageView = (ImageView)convertView.findViewById(R.id.song_image);

        holder.nameText.setText(currentItem.getSummary());

        // The image address is a fixed path followed by getUrl(). dontAnimate shows the result
        // without a transition. With both caches off, every bind downloads the image again while
        // the launcher icon is shown.
        Glide.with(getContext())
                .load("http://stations.example/audiolibrary/" + currentItem.getUrl())
                .dontAnimate()
                .placeholder(R.mipmap.ic_launcher)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE )
                .skipMemoryCache(true)
                .into(holder.imageView);

        boolean isPlaying = RadiophonyService.getInstance().isPlaying();
        boolean isOurStation = isPlaying
                && RadiophonyService.getInstance().getStation().getRadioName().equals(currentItem.getSummary());

        if(AppState.playSource.equals("0")) {
            if(isOurStation) {

            }
        }


        return convertView;
    }

    public class SongViewHolder{
        public ImageView imageView;
        public TextView nameText;
    }
}
