/*
 * Base activity that puts every subclass layout inside a DragLayout with a hidden left panel and a
 * main panel. Each setContentView override inflates the drag layout on its first call and installs
 * it as the window content. It then adds the given view to the main frame. The left panel is
 * filled separately through setLeftView. Until setContentView has run, every helper does nothing,
 * because dragLayout is still null.
 */
package com.belmemex.paoke.ui.activities;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belmemex.paoke.R;
import com.belmemex.paoke.ui.customviews.DragLayout;

public abstract class DragActivity extends BaseActivity {
    /**
     * Null until the first setContentView. All helpers guard on it, which also keeps the two
     * frames from being used before they exist.
     */
    private DragLayout dragLayout;
    private FrameLayout flLeft;
    private FrameLayout flMain;

    @Override
    public void setContentView(int layoutResID) {
        if (dragLayout == null) {
            dragLayout = initDragLayout();
        }

        // Inflated with no parent, so it is attached later by setMainView into flMain.
        View v = getLayoutInflater().inflate(layoutResID, null);
        setMainView(v);
    }

    @Override
    public void setContentView(View view) {
        if (dragLayout == null) {
            dragLayout = initDragLayout();
        }
        setMainView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (dragLayout == null) {
            dragLayout = initDragLayout();
        }
        setMainView(view);
    }

    protected void setMainView(View v) {
        if (dragLayout != null) {
            // The main frame holds one child only. To replace it, call removeMainView first;
            // otherwise this throws IllegalArgumentException.
            if (flMain.getChildCount() > 0) {
                throw new IllegalArgumentException("在之前你已经添加过一个视图作为子视图,如果需要重新添加,你必须先移除掉原有视图.");
            }
            flMain.addView(v);
        }
    }

    protected void removeMainView() {
        if (dragLayout != null) {
            flMain.removeAllViews();
        }
    }

    protected void setLeftView(View left) {
        if (dragLayout != null) {
            if (flLeft.getChildCount() > 0) {
                throw new IllegalArgumentException("在之前你已经添加过一个视图作为左边的隐藏视图,如果需要重新添加,你必须先移除掉原有视图.");
            }
            flLeft.addView(left);
        }
    }

    protected void setLeftView(int id) {
        if (dragLayout != null) {
            if (flLeft.getChildCount() > 0) {
                throw new IllegalArgumentException("在之前你已经添加过一个视图作为左边的隐藏视图,如果需要重新添加,你必须先移除掉原有视图.");
            }
            // Inflating with attachToRoot set to true adds the inflated views directly into
            // flLeft.
            getLayoutInflater().inflate(id, flLeft, true);
        }
    }

    protected void removeLeftView() {
        if (dragLayout != null) {
            flLeft.removeAllViews();
        }
    }

    public void setDragLayoutBackgroundResource(int resID) {
        if (dragLayout != null) {
            dragLayout.setBackgroundResource(resID);
        }
    }

    public void setDragLayoutBackgroundColor(int color) {
        if (dragLayout != null) {
            dragLayout.setBackgroundColor(color);
        }
    }

    public void setDragLayoutBackgroundDrawable(Drawable drawable) {
        if (dragLayout != null) {
            dragLayout.setBackgroundDrawable(drawable);
        }
    }

    private DragLayout initDragLayout() {
        DragLayout dragLayout = (DragLayout) getLayoutInflater().inflate(R.layout.activity_drag_layout, null);
        // Calling the window directly avoids this class's own setContentView overrides, which
        // would otherwise call back into initDragLayout.
        getWindow().setContentView(dragLayout);
        flLeft = (FrameLayout) dragLayout.findViewById(R.id.fl_activity_drag_layout_left);
        flMain = (FrameLayout) dragLayout.findViewById(R.id.fl_activity_drag_layout_right);
        return dragLayout;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer on stop means the activity comes back with the menu shut.
        if (dragLayout != null) {
            dragLayout.close();
        }
    }

    public void toggleMenu() {
        if (dragLayout != null) {
            dragLayout.toggle();
        }
    }

    public boolean isOpen() {
        // Reports false before any content is set, instead of reading a null layout.
        return dragLayout != null ? dragLayout.isOpened() : false;
    }

    public DragLayout getDragLayout() {
        return dragLayout;
    }
}
