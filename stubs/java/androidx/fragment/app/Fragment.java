// Stand-in for androidx.fragment.app.Fragment: lifecycle and menu callbacks (real and minified names) run by FragmentManager; resources need a host, as in androidx.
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

import d.k.a.i_2;

public class Fragment {
    FragmentActivity host;
    FragmentManager manager;
    FragmentManager child;
    View view;
    ViewGroup container;
    boolean hasMenu;
    private Bundle args;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container, state);
    }

    public void onViewCreated(View view, Bundle state) {
    }

    public void onCreate(Bundle state) {
        c(state);
    }

    public void onActivityCreated(Bundle state) {
        b(state);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return null;
    }

    public void c(Bundle state) {
    }

    public void b(Bundle state) {
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public void b(Menu menu) {
    }

    public boolean b(MenuItem item) {
        return false;
    }

    public void P() {
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public FragmentActivity d() {
        return host;
    }

    public Resources getResources() {
        return requireHost().getResources();
    }

    public Resources v() {
        return requireHost().getResources();
    }

    public String getString(int id) {
        return requireHost().getString(id);
    }

    public String a(int id) {
        return requireHost().getString(id);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void a(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.requests.put(requestCode, this);
        host.startActivityForResult(intent, requestCode);
    }

    public void registerForContextMenu(View view) {
        host.registerForContextMenu(view);
    }

    public void a(View view) {
        host.registerForContextMenu(view);
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    public void m(Bundle args) {
        this.args = args;
    }

    public Bundle j() {
        return args;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        f(hasMenu);
    }

    public void f(boolean hasMenu) {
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

    public i_2 q() {
        return (i_2) manager;
    }

    public i_2 k() {
        if (child == null) {
            child = new i_2(host, this);
        }
        return (i_2) child;
    }

    public View A() {
        return view;
    }
}
