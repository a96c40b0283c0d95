/*
 * Shows a full-screen overlay with the task strip at the bottom and the desktop drawn above it.
 * open() stores the desktop, toolbar and snapshot bitmap, starts a TaskViewTransformAnimation over
 * the bar height and calls showSnapshot to load the taskbar items. close() plays the animation
 * again with an end listener, keeping its action in pendingAction. dispatchDraw draws the desktop
 * shifted up by verticalOffset, then clips the children to the bottom strip. bindViews must be
 * called before the other methods, since it sets snapshotView, scroller, taskbar and
 * widgetContainer.
 */
package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import mobi.ralvoto.launcher7hdpro.R;

public class TaskView extends FrameLayout {
    ImageView snapshotView;
    TaskbarLayout taskbar;
    private LinearLayout widgetContainer;
    private SwitchbarLayout switchbar;

    private TaskScroller scroller;
    private Launcher launcher;

    /**
     * Owned by this view: recycle() calls Bitmap.recycle on it, so it must not be drawn after
     * that.
     */
    private Bitmap snapshot;

    private Drawable background;

    private DesktopLayout desktop;
    private ToolbarLayout toolbar;

    /**
     * verticalOffset and contentAlpha are read by dispatchDraw to place and fade the desktop
     * content; open() resets both to 0.
     */
    int verticalOffset;
    int contentAlpha;

    /**
     * Reused on every draw so dispatchDraw allocates no Rect.
     */
    private Rect clipBounds = new Rect();

    /**
     * 0 means no widget is hosted. refreshWidget compares against it to keep an unchanged widget
     * instead of rebuilding it.
     */
    private int currentWidgetId = 0;
    private AppWidgetHost widgetHost;
    private boolean widgetEnabled = false;

    private TaskViewTransformAnimation showAnimation;

    /**
     * Non-null while a close is under way; close ignores further calls until recycle() clears it.
     */
    Runnable pendingAction;

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces everything in the widget container, the switch bar included, so switchbar is
     * cleared. The widget's minHeight goes to the scroller, whose onMeasure uses it for the widget
     * bar height.
     */
    private void addWidgetView(AppWidgetHost mAppWidgetHost,
            AppWidgetProviderInfo info, int widgetId) {
        AppWidgetHostView hostView = mAppWidgetHost.createView(getContext(),
                widgetId, info);
        scroller.setWidgetMinHeight(info.minHeight);

        hostView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        widgetContainer.removeAllViews();
        switchbar = null;

        widgetContainer.addView(hostView);
        mAppWidgetHost.startListening();
        widgetContainer.setGravity(Gravity.CENTER);
    }

    private void addSwitchBar() {
        switchbar = (SwitchbarLayout) inflate(getContext(),
                R.layout.switch_bar, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        widgetContainer.removeAllViews();
        widgetContainer.addView(switchbar, lp);
        widgetContainer.setGravity(Gravity.CENTER);
        switchbar.setLauncher(launcher);
    }

    /**
     * Enabled with id 0 gives mode 1 (bar hidden), and the same id as now keeps the view with mode
     * 2. A new id whose provider exists swaps hosts with mode 2. A missing provider deletes the
     * id, clears the preference synchronously with commit() and uses mode 1. Disabled shows the
     * switch bar and stops any host.
     */
    public void refreshWidget() {
        SharedPreferences sharedPrefs = SettingsHelper.getInstance(getContext()).getPreferences();
        boolean widgetEnable = sharedPrefs.getBoolean("taskview_widget_switch",
                false);
        int widgetId = sharedPrefs.getInt("taskview_widget_id", 0);

        if (widgetEnable) {
            if (widgetId != 0) {
                if (widgetId == currentWidgetId) {
                    scroller.setMode(2);
                } else {
                    AppWidgetManager mAppWidgetManager = AppWidgetManager
                            .getInstance(getContext());
                    AppWidgetProviderInfo appWidget = mAppWidgetManager
                            .getAppWidgetInfo(widgetId);
                    // A new host is made each time this branch runs; it is kept only when the
                    // provider info exists, and otherwise serves only to delete the id.
                    AppWidgetHost mAppWidgetHost = new AppWidgetHost(
                            getContext(), 2048);

                    if (appWidget != null) {
                        if (widgetHost != null) {
                            widgetHost.stopListening();
                        }
                        addWidgetView(mAppWidgetHost, appWidget, widgetId);
                        widgetHost = mAppWidgetHost;
                        currentWidgetId = widgetId;
                        scroller.setMode(2);
                    } else {
                        mAppWidgetHost.deleteAppWidgetId(widgetId);
                        sharedPrefs.edit().putInt("taskview_widget_id", 0)
                                .commit();
                        scroller.setMode(1);
                    }
                }
            } else {
                scroller.setMode(1);
            }

            widgetEnabled = true;
        } else {
            // Leaving widget mode always rebuilds the switch bar; otherwise a switch bar already
            // in the container is kept.
            if (widgetEnabled) {
                addSwitchBar();
            } else {
                if (widgetContainer.getChildCount() == 0) {
                    addSwitchBar();
                }
            }
            if (widgetHost != null) {
                widgetHost.stopListening();
                widgetHost = null;
            }
            widgetEnabled = false;
            currentWidgetId = 0;
            scroller.setMode(2);
        }

        scroller.invalidate();
    }

    /**
     * The set moves the snapshot view up by the bar height while fading it to half alpha, and
     * fillAfter holds the end state. scrollToCurrentPage runs after loadItems because it clamps
     * currentPage against the new page count.
     */
    public void showSnapshot(Bitmap exceptId) {
        Launcher launcher = (Launcher) getContext();
        launcher.vibrateBriefly();

        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
                -taskbar.getBarHeight());
        AlphaAnimation alpha = new AlphaAnimation(1f, .5f);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        set.setFillAfter(true);
        set.setDuration(250);

        scroller.requestLayout();
        scroller.invalidate();

        snapshotView.setImageBitmap(exceptId);
        snapshotView.startAnimation(set);

        BubbleTextView.setBitmapLT(FoldMode.CLOSE);
        taskbar.loadItems();
        scroller.scrollToCurrentPage();
        setVisibility(View.VISIBLE);
    }

    /**
     * The animation is built once with a 300 ms duration and reused. Its listener is cleared so
     * the end listener set by close does not fire on open.
     */
    public void open(Bitmap snapShot, DesktopLayout currentDesktop,
            ToolbarLayout toolbar) {
        if (showAnimation == null) {
            showAnimation = new TaskViewTransformAnimation(this);
            showAnimation.setDuration(300);
        }
        showAnimation.setRange(0, taskbar.getBarHeight());
        showAnimation.setAnimationListener(null);
        verticalOffset = 0;
        contentAlpha = 0;
        snapshotView.setVisibility(View.GONE);
        this.startAnimation(showAnimation);
        this.desktop = currentDesktop;
        this.toolbar = toolbar;
        this.snapshot = snapShot;
        setBackgroundDrawable(null);
        showSnapshot(null);
    }

    /**
     * taskbar and widgetContainer come from the scroller rather than from the container's view
     * tree.
     */
    public void bindViews(ViewGroup containner) {
        this.snapshotView = (ImageView) containner
                .findViewById(R.id.desktopSnapShot);
        this.scroller = (TaskScroller) containner
                .findViewById(R.id.taskScroller);
        this.taskbar = scroller.getTaskbar();
        this.widgetContainer = scroller.getWidgetBar();
    }

    /**
     * If open never ran, showAnimation is null and the action is just posted. Otherwise the
     * animation plays with range start 1 and the end listener, and animateRestore plays the
     * snapshot's reverse motion.
     */
    public void close(Runnable action) {
        if (pendingAction == null) {
            pendingAction = action;
            clearAnimation();
            if (showAnimation == null) {
                if (pendingAction != null) {
                    post(pendingAction);
                }
            } else {
                showAnimation.setRange(1, taskbar.getBarHeight());
                showAnimation
                        .setAnimationListener(new TaskViewEndListener(this));
                startAnimation(showAnimation);
                animateRestore();
            }
        }
    }

    public SwitchbarLayout getSwitchbar() {
        return switchbar;
    }

    public TaskbarLayout getTaskbar() {
        return taskbar;
    }

    /**
     * Clearing showAnimation makes the next open() build it again; clearing pendingAction lets
     * close() work again.
     */
    public void recycle() {
        snapshotView.setImageDrawable(null);
        this.setVisibility(View.GONE);
        taskbar.clearItems();
        BubbleTextView.setBitmapLT(FoldMode.DELETE);
        if (desktop != null) {
            desktop = null;
        }
        if (toolbar != null) {
            toolbar = null;
        }
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
        if (this.background != null) {
            background = null;
        }
        if (showAnimation != null) {
            showAnimation.setAnimationListener(null);
            clearAnimation();
            showAnimation = null;
        }
        pendingAction = null;
    }

    /**
     * The desktop is drawn only when the clip contains the strip's top edge, h - verticalOffset.
     * With h 1280 and verticalOffset 200 the edge is 1080, and it is drawn when clip top < 1080 <=
     * clip bottom. Content is shifted up by verticalOffset, and children are then clipped to the
     * bottom 200 px. If the test fails, children draw unclipped.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Rect r = this.clipBounds;
        int h = this.getMeasuredHeight();
        int w = this.getMeasuredWidth();

        canvas.getClipBounds(r);
        if ((r.top < h - verticalOffset) && (h - verticalOffset) <= r.bottom) {
            canvas.translate(0, -verticalOffset);
            if (background != null) {
                background.draw(canvas);
            }
            if (snapshot != null) {
                canvas.drawBitmap(snapshot, 0, 0, null);
            }
            if (desktop != null) {
                desktop.drawWithAlpha(canvas, this.contentAlpha);
            }
            if (toolbar != null) {
                // The toolbar draws in its own coordinates, so the canvas moves to its top and
                // back.
                canvas.translate(0, toolbar.getTop());
                toolbar.drawWithBackground(canvas, this.contentAlpha);
                canvas.translate(0, -toolbar.getTop());
            }
            canvas.translate(0, verticalOffset);
            canvas.clipRect(0, h - verticalOffset, w, h, Region.Op.INTERSECT);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Returns true whatever the children did, so the rest of the gesture keeps coming here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Reverses showSnapshot's animation: the snapshot view moves from -barHeight back to 0 and
     * from half alpha to full, with a TaskViewFadeOutListener attached.
     */
    public void animateRestore() {
        Launcher launcher = (Launcher) getContext();
        launcher.vibrateBriefly();

        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, 0, -taskbar
                .getBarHeight(), 0);
        AlphaAnimation alpha = new AlphaAnimation(.5f, 1f);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        set.setAnimationListener(new TaskViewFadeOutListener(this));
        set.setDuration(250);
        snapshotView.startAnimation(set);

        BubbleTextView.resetAnimationDone();
    }

    /**
     * Never intercepts, so the scroller and its taskbar see each touch first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Only a DOWN above the strip (y < height - taskbar height) is handled. It leaves task mode if
     * needed and hides the task view, unless the taskbar is animating; the touch is consumed
     * either way. A DOWN over the strip returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (event.getY() < (getHeight() - taskbar.getHeight())) {
                if (taskbar.getAnimation() == null) {
                    if (Launcher.isTaskMode()) {
                        taskbar.exitTaskMode();
                        Launcher.setTaskMode(false);
                    }

                    taskbar.getLauncher().hideTaskView();
                }
                handled = true;
            }

            break;
        }
        }

        return handled;
    }

    /**
     * Needs bindViews first, since taskbar is set there.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        taskbar.setLauncher(this.launcher);
    }

    public void setTaskBackgroundColor(int backgroundColor) {
        scroller.setTaskBackgroundColor(backgroundColor);
    }

}
