// Stand-in for androidx.fragment.app.Fragment: lifecycle and menu callbacks run by FragmentManager; resources need a host, as in androidx.
package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentActivity host;
    FragmentManager manager;
    FragmentManager child;
    View view;
    ViewGroup container;
    boolean hasMenu;
    private Bundle args;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return null;
    }

    public void onViewCreated(View view, Bundle state) {
    }

    public void onCreate(Bundle state) {
    }

    public void onActivityCreated(Bundle state) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onPause() {
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public Resources getResources() {
        return requireHost().getResources();
    }

    public String getString(int id) {
        return requireHost().getString(id);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.requests.put(requestCode, this);
        host.startActivityForResult(intent, requestCode);
    }

    public void registerForContextMenu(View view) {
        host.registerForContextMenu(view);
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    public Bundle getArguments() {
        return args;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
        if (manager != null && manager.added.contains(this)) {
            host.invalidateOptionsMenu();
        }
    }

    private FragmentActivity requireHost() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return host;
    }

    public FragmentManager getFragmentManager() {
        return manager;
    }

    public FragmentManager getChildFragmentManager() {
        if (child == null) {
            child = new FragmentManager(host, this);
        }
        return child;
    }

    public View getView() {
        return view;
    }
}
