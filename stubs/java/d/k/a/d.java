// Stand-in for androidx.fragment.app.Fragment under its second minified name d.k.a.d.
package d.k.a;

import androidx.fragment.app.Fragment;

public class d extends Fragment {
}
