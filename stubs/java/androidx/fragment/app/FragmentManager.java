// Stand-in for androidx.fragment.app.FragmentManager: runs transactions, fragment lifecycles, the back stack, menu dispatch and the pages a FragmentPagerAdapter puts in a ViewPager.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final List<Fragment> added = new ArrayList<>();
    private final FragmentActivity host;
    private final Fragment parent;
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final List<FragmentTransaction> stack = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host, Fragment parent) {
        this.host = host;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Adds the fragment with container as its parent view (null: no view), creating its view the first time. */
    void attach(Fragment f, ViewGroup container) {
        if (added.contains(f)) {
            return;
        }
        added.add(f);
        f.container = container;
        boolean first = f.host == null;
        f.host = host;
        f.manager = this;
        if (first) {
            f.onCreate(null);
        }
        if (f.view == null) {
            f.view = f.onCreateView(host.getLayoutInflater(), container, null);
            if (f.view != null) {
                if (container != null) {
                    container.addView(f.view);
                }
                f.onViewCreated(f.view, null);
            }
            f.onActivityCreated(null);
        } else if (container != null) {
            container.addView(f.view);
        }
        host.invalidateOptionsMenu();
    }

    /** Pauses the fragment and takes its view out; the fragment keeps its view for a later attach. */
    void detach(Fragment f) {
        if (!added.remove(f)) {
            return;
        }
        f.onPause();
        if (f.child != null) {
            f.child.pause();
        }
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        host.invalidateOptionsMenu();
    }

    void enqueue(FragmentTransaction t) {
        pending.add(t);
        handler.post(this::execPending);
    }

    void execPending() {
        while (!pending.isEmpty()) {
            run(pending.remove(0));
        }
        for (Fragment f : new ArrayList<>(added)) {
            if (f.child != null) {
                f.child.execPending();
            }
        }
    }

    private void run(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.ops) {
            ViewGroup container = op.containerId == 0 ? null : container(op.containerId);
            if (op.replace) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.container == container && old != op.fragment) {
                        detach(old);
                        t.removed.add(old);
                    }
                }
            }
            attach(op.fragment, container);
            t.added.add(op.fragment);
        }
        if (t.stacked) {
            stack.add(t);
        } else {
            for (Fragment f : t.removed) {
                destroy(f);
            }
        }
    }

    /** Destroys the fragment as androidx does when it leaves for good: no view, no host, no children. */
    static void destroy(Fragment f) {
        if (f.child != null) {
            f.child.destroyAll();
        }
        f.host = null;
        f.view = null;
        f.child = null;
    }

    void destroyAll() {
        for (Fragment f : new ArrayList<>(added)) {
            detach(f);
            destroy(f);
        }
    }

    private ViewGroup container(int id) {
        View v = parent == null ? host.findViewById(id) : parent.view == null ? null : parent.view.findViewById(id);
        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("No container view found for id 0x" + Integer.toHexString(id));
        }
        return (ViewGroup) v;
    }

    boolean pop() {
        execPending();
        if (stack.isEmpty()) {
            return false;
        }
        FragmentTransaction t = stack.remove(stack.size() - 1);
        for (Fragment f : t.added) {
            detach(f);
        }
        for (Fragment f : t.removed) {
            attach(f, f.container);
        }
        return true;
    }

    void pause() {
        for (Fragment f : new ArrayList<>(added)) {
            f.onPause();
            if (f.child != null) {
                f.child.pause();
            }
        }
    }

    boolean createMenu(Menu menu, MenuInflater inflater) {
        boolean any = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu) {
                f.onCreateOptionsMenu(menu, inflater);
                any = true;
            }
            if (f.child != null) {
                any |= f.child.createMenu(menu, inflater);
            }
        }
        return any;
    }

    boolean prepareMenu(Menu menu) {
        boolean any = false;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu) {
                f.onPrepareOptionsMenu(menu);
                any = true;
            }
            if (f.child != null) {
                any |= f.child.prepareMenu(menu);
            }
        }
        return any;
    }

    boolean selectItem(MenuItem item) {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasMenu && f.onOptionsItemSelected(item) || f.child != null && f.child.selectItem(item)) {
                return true;
            }
        }
        return false;
    }

    /** Puts the adapter's page for position into pager, taking the page shown before out. */
    static Fragment showPage(FragmentPagerAdapter adapter, ViewGroup pager, int position) {
        Fragment page = adapter.pages.get(position);
        if (page == null) {
            page = adapter.getItem(position);
            adapter.pages.put(position, page);
        }
        if (page == adapter.shown) {
            return page;
        }
        FragmentManager manager = adapter.manager;
        if (adapter.shown != null) {
            manager.detach(adapter.shown);
        }
        adapter.shown = page;
        if (page != null) {
            manager.attach(page, pager);
        }
        return page;
    }
}
