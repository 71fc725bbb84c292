/*
 * Lists Genre items as rows that show the genre name. getView reuses a recycled row or inflates a
 * new one with its holder. It returns the row untouched when the list is null or the position is
 * out of range, and otherwise writes the item's name into the row's text view. No image is loaded;
 * the holder's image view is only looked up.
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

import app.radio.model.Genre;
import app.radio.net.AppState;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Genre> {
    Activity activity;
    int layoutResId;
    List<Genre> items;
    /**
     * Replaced on every getView call, so it holds the genre of the row bound last.
     */
    Genre currentItem;
    List<Genre> allItems;

    public PlaylistAdapter(Activity activity, int resource, List<Genre> objects) {
        super(activity, resource, objects);

        this.activity = activity;
        this.layoutResId = resource;
        this.items = objects;
        // Copy made once at construction; it does not follow later changes to the caller's list.
        allItems = new ArrayList<>();
        allItems.addAll(objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new PlaylistViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder)convertView.getTag();
        }

        // With 5 items, positions 0 to 4 bind. Position 5 gives 5+1>5, and the row comes back as
        // it was.
        if(items==null)
            return convertView;
        else if(position+1>items.size())
            return convertView;

        currentItem = items.get(position);
        holder.nameText = (TextView)convertView.findViewById(R.id.playlist_name);
        holder.imageView = (ImageView)convertView.findViewById(R.id.playlist_image);

        holder.nameText.setText(currentItem.getName());

        boolean isPlaying = RadiophonyService.getInstance().isPlaying();
        boolean isOurStation = isPlaying
                && RadiophonyService.getInstance().getStation().getRadioName().equals(currentItem.getName());

        if(AppState.playSource.equals("0")) {

            if(isOurStation) {

            }
        }


        return convertView;
    }

    public class PlaylistViewHolder{
        public ImageView imageView;
        public TextView nameText;
    }
}
