/*
 * Shows stations as checkable rows and keeps a bottom selection bar visible while at least one row
 * is checked. The constructor drops stations already in selectedItems from the list it displays.
 * getView binds each row and wires its checkbox to the shared checkListener, and getCheckedNames
 * later reads the checked positions back as category names. Check state lives in checkedStates
 * keyed by row position in the filtered items list. selectionBar is looked up in getView, which
 * therefore has to run before the listener can fire.
 */
package app.radio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.radio.model.Station;
import app.radio.net.AppState;

import com.bumptech.glide.Glide;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.util.ArrayList;
import java.util.List;

public class RadioSelectionAdapter extends ArrayAdapter<Station> {
    Activity activity;
    int layoutResId;
    List<Station> items;
    ArrayList<Station> allItems = new ArrayList<>();
    List<Station> selectedItems;
    Station currentItem;
    CheckBox checkBox;
    RelativeLayout selectionBar;
    /**
     * Holds only checked positions, because unchecking deletes the key, so size() equals the
     * number of checked rows.
     */
    SparseBooleanArray checkedStates;

    public RadioSelectionAdapter(Activity activity, int layoutResId, List<Station> items, List<Station> selectedItems) {
        super(activity, layoutResId, items);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
        this.selectedItems = selectedItems;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        checkedStates = new SparseBooleanArray();
        // When some stations are preselected, items becomes a new filtered list. The list handed
        // to super stays the caller's object, which excludeSelected also changes, and allItems was
        // copied before that change.
        if (!selectedItems.isEmpty())
            this.items = excludeSelected();
    }

    private List<Station> excludeSelected() {
        List<Station> temp = new ArrayList<>();

        // Adding and then removing selectedItems leaves items with no element equal to any
        // selected station, since removeAll drops every match, including the ones just appended.
        // The result is then copied into a fresh list.
        items.addAll(selectedItems);
        items.removeAll(selectedItems);
        temp.addAll(items);

        return temp;
    }

    public ArrayList<String> getCheckedNames() {
        ArrayList<String> checkedNames = new ArrayList<>();
        // checkedStates.get returns false for absent keys, so only positions marked checked
        // contribute a name.
        for (int i = 0; i < items.size(); i++) {
            if (checkedStates.get(i)) {
                checkedNames.add(items.get(i).getCategoryName());
            }
        }
        return checkedNames;
    }

    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            int pos = (Integer) buttonView.getTag();

            checkedStates.put(pos, isChecked);

            if (isChecked) {
                selectionBar.setVisibility(View.VISIBLE);
            } else {
                // The put above followed by this delete leaves the position absent, which is what
                // lets size() reach zero and hide the bar.
                checkedStates.delete(pos);
                if (checkedStates.size() == 0)
                    selectionBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getCount() {
        // Overridden so the count follows the filtered items list rather than the list given to
        // super.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioSelectionAdapter.RadioViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null);
            holder = new RadioSelectionAdapter.RadioViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (RadioSelectionAdapter.RadioViewHolder) convertView.getTag();
        }

        currentItem = items.get(position);
        checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
        holder.labelView = (TextView) convertView.findViewById(R.id.row_label);
        holder.categoryView = (TextView) convertView.findViewById(R.id.row_category);
        holder.logoView = (ImageView) convertView.findViewById(R.id.row_logo);
        selectionBar = (RelativeLayout) activity.findViewById(R.id.selection_bottom);
        Button doneButton = (Button) activity.findViewById(R.id.btn_done);
        Button okButton = (Button) activity.findViewById(R.id.btn_ok);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/NotoSans-Regular.ttf");
        holder.labelView.setTypeface(typeface);
        holder.labelView.setText(currentItem.getCategoryName());

        Glide.with(getContext())
                .load("http://radio.example/webservice/radio/public/admin-ui/web/upload/radio_image/genre_image/" + currentItem.getGenreImage())
                .placeholder(R.mipmap.ic_launcher)
                .centerCrop()
                .into(holder.logoView);

        boolean isPlaying = RadiophonyService.getInstance().isPlaying();
        boolean isOurStation = isPlaying
                && RadiophonyService.getInstance().getStation().getRadioName().equals(currentItem.getRadioName());

        if (AppState.playSource.equals("0")) {
        }

        // A row whose station's radio name matches any selected station is marked checked on every
        // bind, and the bar is shown.
        if (!selectedItems.isEmpty()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).getRadioName().equals(currentItem.getRadioName())) {
                    checkedStates.put(position, true);
                    selectionBar.setVisibility(View.VISIBLE);
                }
            }
        }


        // The tag is set before setChecked because, on a recycled row, the listener from an
        // earlier bind is still attached. setChecked may therefore call it, and the listener must
        // read this row's position.
        checkBox.setTag(position);
        checkBox.setChecked(checkedStates.get(position));
        checkBox.setOnCheckedChangeListener(checkListener);


        return convertView;
    }

    public class RadioViewHolder {
        ImageView logoView;
        TextView labelView, categoryView;
    }
}
