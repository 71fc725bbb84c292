// Stand-in for androidx.fragment.app.Fragment under its minified name d.k.a.d_2.
package d.k.a;

import androidx.fragment.app.Fragment;

public class d_2 extends Fragment {
}
