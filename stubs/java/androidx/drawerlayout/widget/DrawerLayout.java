// Stand-in for androidx.drawerlayout.widget.DrawerLayout: children with a left/right layout_gravity are drawers, hidden until opened.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (side(((LayoutParams) getChildAt(i).getLayoutParams()).gravity) != 0) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = drawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        show(drawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        show(drawer(gravity), false);
    }

    public void closeDrawers() {
        closeDrawer(Gravity.LEFT);
        closeDrawer(Gravity.RIGHT);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    private int side(int gravity) {
        int h = gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return h == Gravity.LEFT || h == Gravity.RIGHT ? h : 0;
    }

    private View drawer(int gravity) {
        int side = side(gravity);
        for (int i = 0; side != 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (side(((LayoutParams) child.getLayoutParams()).gravity) == side) {
                return child;
            }
        }
        return null;
    }

    private void show(View drawer, boolean open) {
        if (drawer == null || (drawer.getVisibility() == VISIBLE) == open) {
            return;
        }
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
