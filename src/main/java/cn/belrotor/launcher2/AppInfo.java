/*
 * Holds one launchable activity: its component, a MAIN/LAUNCHER start intent, a display title and
 * ranking data. The ResolveInfo constructor fills these in from a package-manager query result and
 * marks non-updated system apps. ApplicationScoreLoader later writes scores, and ScoreComparator
 * orders apps by them. Through SortableItem, system status, score and update time also serve as
 * the fixed flag, the order and the timestamp.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.belrotor.launcher2.itemcache.ItemCache;

public class AppInfo implements SortableItem {
    private ComponentName componentName;
    private Intent intent;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int index = -1;
    private boolean hidden;
    /**
     * Starts empty rather than null, and setTitle never stores null, so getTitle can always call
     * toString.
     */
    private CharSequence title = "";
    private long containerId = -1L;

    private int score = 0;
    private long updateTime = 0l;
    private boolean systemApp;
    private int type = 0;
    private boolean locked = false;

    public AppInfo() {
    }

    public AppInfo(ResolveInfo info) {
        this.componentName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        this.containerId = -100L;
        // NEW_TASK lets the intent start from a non-activity context, and RESET_TASK_IF_NEEDED
        // brings an existing task back to its launch state.
        this.initIntent(this.componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.setTitle(ItemCache.getInstance(null).getLabel(info));
        this.hidden = false;
        int flags = info.activityInfo.applicationInfo.flags;
        // system app that has not been updated
        if((flags & 1) > 0 && (flags & 128) <= 0) {
            this.systemApp = true;
        } else {
            this.systemApp = false;
        }

    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setType(int type) {
        if(this.type != type) {
            this.type = type;
        }

    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    /**
     * Replaces any previous intent, and setFlags overwrites the flags rather than adding to them.
     */
    final void initIntent(ComponentName name, int flags) {
        this.intent = new Intent("android.intent.action.MAIN");
        this.intent.addCategory("android.intent.category.LAUNCHER");
        this.intent.setComponent(name);
        this.intent.setFlags(flags);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Null or empty titles are ignored and the previous title stays, so an empty title after Mail
     * keeps Mail.
     */
    public final void setTitle(CharSequence title) {
        if(title != null && title.length() != 0) {
            this.title = title;
        }

    }

    public void setHidden(boolean hidden) {
        if(this.hidden != hidden) {
            this.hidden = hidden;
        }

    }

    public ComponentName getComponentName() {
        return this.componentName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSystemApp(boolean systemApp) {
        if(this.systemApp != systemApp) {
            this.systemApp = systemApp;
        }

    }

    public int getType() {
        return this.type;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public int getScore() {
        return this.score;
    }

    public boolean isSystemApp() {
        return this.systemApp;
    }

    public String getTitle() {
        return this.title.toString();
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * System apps count as fixed, as system shortcuts do for items.
     */
    @Override
    public boolean isFixed() {
        return this.systemApp;
    }

    @Override
    public int getOrder() {
        return this.score;
    }

    @Override
    public long getTimestamp() {
        return this.updateTime;
    }

    /**
     * Ignores the context and returns -1.0 for every app.
     */
    @Override
    public double getWeight(android.content.Context context) {
        return -1.0;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + this.getTitle() + ")";
    }
}
