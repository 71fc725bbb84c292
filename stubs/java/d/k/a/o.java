// Stand-in for androidx.fragment.app.FragmentTransaction (minified): every transaction instance.
package d.k.a;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class o extends FragmentTransaction {
    o(i_2 manager) {
        super(manager);
    }

    public o a(int containerId, Fragment fragment) {
        replace(containerId, fragment);
        return this;
    }

    public o a(Fragment fragment, String tag) {
        add(0, fragment);
        return this;
    }

    public o a(String name) {
        addToBackStack(name);
        return this;
    }

    public int a() {
        return commit();
    }
}
