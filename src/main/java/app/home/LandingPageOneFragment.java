/*
 * Supplies the first landing page's view by inflating activity_landing_page1 unattached, because
 * the fragment manager adds the returned view to the container itself.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sybeto.android.cuckooradio.R;

public class LandingPageOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_landing_page1, container, false);
    }
}
