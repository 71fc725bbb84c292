/*
 * Shows an about screen as a list whose rows come from two string-array resources paired with six
 * icons, and reacts to taps on that list and on a back button. The back button swaps the shared
 * fragment container over to AccountFragment. Row 4 opens this app's Play Store page, and row 5
 * opens a link taken from a string resource. bindViews must run on the inflated layout before any
 * listener is attached, because the view fields stay null until then.
 */
package app.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;

import app.radio.adapter.TitleSubtitleImageAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class AboutFragment extends Fragment {

    Button backButton;
    ListView listView;


    /**
     * Both arrays are filled from resources in bindViews and handed, with iconIds, to the list
     * adapter.
     */
    String[] titles;
    String[] subtitles;
    /**
     * Six icons are passed to the adapter with the two string arrays; the positions handled in the
     * click listener, 4 and 5, line up with the fifth and sixth entries here.
     */
    Integer[] iconIds = {
            R.drawable.ic_other_appname,
            R.drawable.ic_other_build,
            R.drawable.ic_other_email,
            R.drawable.ic_other_copyright,
            R.drawable.ic_other_rate,
            R.drawable.ic_other_more
    };

    // bind all views
    private void bindViews(View view) {
        // getResources needs the fragment to be attached, which holds while onCreateView runs.
        titles = getResources().getStringArray(R.array.title);
        subtitles = getResources().getStringArray(R.array.subtitle);
        listView = (ListView)view.findViewById(R.id.list);
        backButton = (Button)view.findViewById(R.id.img_back);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

             View view = inflater.inflate(R.layout.fragment_about,container, false);

            // Without this flag the framework would never call onCreateOptionsMenu for this
            // fragment.
            setHasOptionsMenu(true);
            ((MainActivity)getActivity()).getSupportActionBar().show();

            // This runs before the listeners below, since backButton and listView are null until
            // it does.
            bindViews(view);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AccountFragment accountFragment = new AccountFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // No addToBackStack call is made, so the back key does not bring this screen back
                // after the swap.
                transaction.replace( R.id.frame_container,accountFragment );
                transaction.commit();
            }
        });


            TitleSubtitleImageAdapter titleSubtitleImageAdapter = new TitleSubtitleImageAdapter(getActivity(),titles,subtitles,iconIds);
            listView.setAdapter(titleSubtitleImageAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position 4 is the fifth row, counting from 0.
                    if(position == 4){
                        String packageName = getActivity().getPackageName();
                        try {
                            // A market: URI is handled by a store app; when none is installed,
                            // ActivityNotFoundException falls through to the web URL below with
                            // the same package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
                        }

                    }

                    if(position == 5){
                        // Position 5 opens whatever URI the play_more_apps string holds.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                    }

                }
            });
        return view;

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the main menu resource's items to the action bar.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the home (up) tap as handled, so it does nothing further; every
        // other item goes to the default handling.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
