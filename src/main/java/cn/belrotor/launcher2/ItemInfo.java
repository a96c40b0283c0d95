/*
 * Base model for a launcher item: database id, container, screen, cell column, title, intent,
 * install time and bit flags, converted to and from ContentValues, a Parcel and a PNG icon blob.
 * Views showing the item are held through weak references in a list that every access locks, and
 * getViews prunes references whose views were collected. setTitleAndSave notifies a weakly held
 * ItemCallback and then writes the title through ItemCache. Subclasses extend restoreLayout,
 * fillValues and loadFromCursor to add their own fields. writeToParcel and readFromParcel must
 * keep the same field order.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.itemcache.ItemCallback;
import cn.belrotor.launcher2.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Represents an item in the launcher.
 */
public class ItemInfo implements Cloneable, SortableItem, Parcelable {

    private static final String TAG = ItemInfo.class.getName();

    /**
     * Parcelable creator used when this type is read back from a Parcel.
     */
    public static final Creator CREATOR = new ItemInfoCreator(ItemInfo.class);

    /**
     * The id in the settings database for this item
     */
    protected long itemId = -1;

    /**
     * The id of the container that holds this item.
     */
    protected long container = -1;

    /**
     * Indicates the screen in the launcher where this item is located.
     */
    protected int screen = -1;

    /**
     * Indicates the X position of the associated cell.
     */
    protected int cellX = -1;

    /**
     * Index of the item's slot
     */
    private int slotIndex = -1;

    /**
     * Title of the item
     */
    protected CharSequence title = "";

    /**
     * -1 marks the scale as unset; resetScale restores that value.
     */
    protected double scale = -1;

    /**
     * Time when the item was installed
     */
    protected long installTime = 0;

    /**
     * While set, fillValues writes nothing for this item.
     */
    private boolean pending = false;

    /**
     * Integer flag holding various bits of extra information.
     */
    private int itemFlags = 0;

    /**
     * Sort position reported through getOrder.
     */
    protected int sortKey = 0;

    /**
     * Stored and parcelled as given; itemState, by contrast, is not written to the Parcel.
     */
    private int itemSubtype = 0;
    
    private int itemState = 0;
    
    protected Intent intent;

    public Intent getIntent() {
        return intent;
    }

    /**
     * Held weakly so the item does not keep the callback alive; setListener ignores null, so it
     * cannot clear an existing listener.
     */
    private WeakReference<ItemCallback> litener;
    /**
     * Every read or write of this list synchronizes on the list itself.
     */
    protected final ArrayList<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
    /**
     * Reported by isFixed and carried through the Parcel.
     */
    protected boolean systemShortcut = false;
    
    /**
     * Written to ContentValues by fillValues but not included in the Parcel.
     */
    protected long taskbarOrder = -1;
    /**
     * Bit 1 is the pinned flag and bit 4 the locked flag; kept apart from itemFlags.
     */
    private int flags;
    protected IconDrawable attributes;

    ItemInfo() {
    }

    ItemInfo(Intent intent) {
        this.intent = intent;
        systemShortcut = false;
    }

    /**
     * The numeric keys must be present, because each boxed value is unboxed into a primitive
     * field. A null or empty title leaves the default empty title.
     */
    public ItemInfo(ContentValues values) {
        systemShortcut = false;
        this.itemId = values.getAsLong("_id");
        this.setTitle(values.getAsString("title"));
        this.screen = values.getAsInteger("screen");
        this.container = values.getAsInteger("container");
        this.cellX = values.getAsInteger("cellX");
        this.installTime = values.getAsLong("installTime");
        this.taskbarOrder = values.getAsLong("taskbarOrder");

    }

    /**
     * Writes the fields of this item into the given values
     */
    void fillValues(ContentValues values) {
        // Uses the item's own container, screen and cell column as the position to write.
        fillValues(values, container, screen, cellX);
    }

    /**
     * While pending is set, values is left untouched. itemType is always written as -1 here, and
     * the intent is stored as its URI string, or null when absent.
     */
    void fillValues(ContentValues values, long container, int screen, int cellX) {
        if (!pending) {
            values.put("container", container);
            values.put("itemType", -1);
            values.put("screen", screen);
            values.put("cellX", cellX);
            values.put("installTime", installTime);
            values.put("title", title.toString());
            values.put("intent", intent != null ? intent.toUri(0) : null);
            values.put("taskbarOrder", taskbarOrder);
        }
    }

    /**
     * The intent must be non-null, since its extras are read at once. The extra can only turn
     * systemShortcut on, never off.
     */
    public void setIntent(final Intent intent) {
        this.intent = intent;
        if (this.intent.getBooleanExtra("our_custom_sys_shortcut", false)){
            this.setSystemShortcut(true);
        }
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public long getContainer() {
        return container;
    }

    /**
     * The base class ignores cellY; LauncherAppWidgetInfo stores it.
     */
    public void restoreLayout(long container, int screen, int cellX,
            int cellY, int slotIndex, long installTime) {
        this.container = container;
        this.screen = screen;
        this.cellX = cellX;
        this.slotIndex = slotIndex;
        this.installTime = installTime;
    }

    protected static final Comparator POSITION_COMPARATOR =
            new ItemInfoComparator();

    /**
     * Orders by screen, then by cell column, ignoring container. Example: screen 1 column 3
     * against screen 1 column 5 gives -1, and screen 2 against screen 1 gives 1 whatever the
     * columns.
     */
    protected static int comparePosition(ItemInfo lhs, ItemInfo rhs) {
        if (lhs.screen == rhs.screen) {
            return (lhs.cellX == rhs.cellX) ? 0 : ((lhs.cellX > rhs.cellX) ? 1 : -1);
        }
        return lhs.screen > rhs.screen ? 1 : -1;
    }

    public int getCellX() {
        return cellX;
    }
    /**
     * Base items report row 0; LauncherAppWidgetInfo keeps a real row.
     */
    public int getCellY() {
        return 0;
    }
    public int getScreen() {
        return screen;
    }

    /**
     * Hook for subclasses; super calls from overrides are harmless.
     */
    public void loadFromCursor(LauncherApplication app, Cursor cursor, ContentValues values) {
        // default to nothing
    }

    /**
     * Null and empty titles are ignored, so title never becomes null through this setter.
     */
    public final void setTitle(CharSequence title) {
        if (title != null && title.length() != 0)
            this.title = title;
    }
    
    public final void setListener(ItemCallback litener) {
        if (litener != null) {
            this.litener = new WeakReference<ItemCallback>(litener);
        }
    }
    
    /**
     * Returns early for a null or empty title or one equal to the current one. With save set, the
     * listener is told first, then ItemCache persists only the title column.
     */
    public void setTitleAndSave(String title, boolean save) {
        if (title == null || title.length() <= 0 || this.title.equals(title)) return;
        this.title = title;
        if (save) {
            if (this.litener != null) {
                ItemCallback litener = this.litener.get();
                if (litener != null) {
                    litener.onTitleChanged(this, this.title.toString());
                }
            }
            ContentValues values = new ContentValues();
            values.put("title", this.title.toString());
            ItemCache cache = ItemCache.getInstance(null);
            cache.updateItemValues(this, values);
        }
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }
    
    @Override
    public double getWeight(Context cxt) {
        return -1.0;
    }
    /**
     * Get icon for this item.
     * @return If the icon is retrieved successfully, returns non-null value.
     *  Otherwise return null
     */
    public Bitmap loadIcon(final LauncherApplication app, final ItemCache cache) {
        return null;
    }

    /**
     * Get the item's title in string
     */
    @Override
    public String getTitle() {
        return this.title.toString();
    }

    /**
     * Null views are ignored, and the same view may be added more than once.
     */
    public final void addView(View view) {
        if (view != null) {
            synchronized (views) {
                views.add(new WeakReference<View>(view));
            }
        }
    }
    
    /**
     * Matches by identity and removes only the first matching reference.
     */
    public final void removeView(View view) {
        if (view != null) {
            WeakReference<View> target = null;
            synchronized (views) {
                for (WeakReference<View> wrf : views) {
                    if (view == wrf.get()) {
                        target = wrf;
                        break;
                    }
                }
                if (target != null) views.remove(target);
            }
        }
    }
    
    /**
     * Cleared references are collected during the loop and removed afterwards, so the list is not
     * changed while being iterated. Returns null, not an empty list, when no live view remains.
     */
    public final ArrayList<View> getViews() {
        ArrayList<WeakReference<View>> refs = null;
        ArrayList<View> vs = null;
        synchronized (views) {
            for (WeakReference<View> wrf : views) {
                if (wrf != null) {
                    View v = wrf.get();
                    if (v == null) {
                        if (refs == null) {
                            refs = new ArrayList<WeakReference<View>>();
                        }
                        refs.add(wrf);
                    } else {
                        if (vs == null) {
                            vs = new ArrayList<View>();
                        }
                        vs.add(v);
                    }
                }
            }
            if (refs != null) {
                for (WeakReference<View> ref : refs)
                    views.remove(ref);
            }
        }
        return vs;
    }
    
    public long getInstallTime() {
        return this.installTime;
    }
    
    public void setItemId(final long id) {
        this.itemId = id;
    }

    public long getItemId() {
        return this.itemId;
    }
    public final void setAttributes(final IconDrawable attrs) {
        this.attributes = attrs;
    }
    public final IconDrawable getAttributes() {
        return attributes;
    }
    
    @Override
    public long getTimestamp() {
        return installTime;
    }

    @Override
    public int getOrder() {
        return sortKey;
    }

    @Override
    public boolean isFixed() {
        return systemShortcut;
    }
    
    /**
     * Sets the value reported by isFixed.
     */
    public void setSystemShortcut(boolean system) {
        if (systemShortcut == system)
            return;
        systemShortcut = system;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneItem();
    }
    
    /**
     * Object.clone copies fields shallowly, so the clone shares the intent, attributes and the
     * final views list with the original.
     */
    public ItemInfo cloneItem() throws CloneNotSupportedException {
        ItemInfo info = (ItemInfo) super.clone();
        return info;
    }

    public boolean isPinned() {
        return (flags & 1) != 0;
    }

    public void setPinned(final boolean value) {
        // Example: flags 4 with value true gives 4 | 1 = 5; clearing then gives 5 & ~1 = 4.
        flags = value ? (flags | 1) : (flags & ~1);
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }
    /**
     * No-op in the base class; only LauncherAppWidgetInfo keeps a row.
     */
    public void setCellY(int cellY) {
        
    }
    public void setScreen(int screen) {
        this.screen = screen;
    }
    public void resetScale() {
        this.scale = -1;
    }

    public boolean isLocked() {
        return (flags & 4) != 0;
    }
    
    public void setLocked(final boolean value) {
        // Example: flags 1 with value true gives 1 | 4 = 5.
        this.flags = value ? (flags | 4) : (flags & ~4);
    }

    public void setSortKey(int key) {
        this.sortKey = key;
    }
    
    public void setItemFlags(int flags) {
        itemFlags = flags;
    }

    public int getItemFlags() {
        return itemFlags;
    }

    public int getSlotIndex() {
        return slotIndex;
    }
    
    public void setItemSubtype(int subtype) {
        itemSubtype = subtype;
    }

    public int getItemSubtype() {
        return itemSubtype;
    }
    
    public void setItemState(int state) {
        itemState = state;
    }

    public int getItemState() {
        return itemState;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(" + getClass().getName() + " >>>>>>>>");
        sb.append("id=" + itemId + ">>");
        sb.append("title=" + getTitle() + ">>");
        sb.append("intent: " + (intent!=null?intent.toString():"") + ">>");
        sb.append("cellIndex=" + this.cellX + ">>");
        sb.append("container=" + this.container + ">>");
        sb.append("screen=" + this.screen + ">>");
        sb.append("taskbarOrder=" + this.taskbarOrder + ">>");
        sb.append("installTime=" + this.installTime + ")");
        return sb.toString();
    }

    /**
     * Returns true only when the bitmap was encoded and the icon column was set.
     */
    public static boolean putIcon(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            byte[] b = bitmapToBytes(bitmap);
            if (b != null) {
                values.put("icon", b);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null or recycled bitmap, or when encoding fails or runs out of memory.
     * The buffer's starting capacity is the raw four-bytes-per-pixel size, for example 48 by 48
     * gives 9216 bytes; PNG output is lossless, so the quality value 100 does not change it.
     */
    public static byte[] bitmapToBytes(final Bitmap bitmap) {
        byte[] b = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream(size);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                b = out.toByteArray();
            } catch (OutOfMemoryError oe) {
            } catch (IOException e) {
                LogUtils.logWarn(TAG, "Could not write icon");
            }
        }
        return b;
    }

    /**
     * Overridden by item types that act as folders.
     */
    public boolean isFolder() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ids and time, then the int fields, title, a two-element boolean array and the intent.
     * The intent must be non-null. scale, itemState and taskbarOrder are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeLong(itemId);
        dest.writeLong(container);
        dest.writeLong(installTime);
        dest.writeInt(cellX);
        dest.writeInt(screen);
        dest.writeInt(slotIndex);
        dest.writeInt(flags);
        dest.writeInt(itemFlags);
        dest.writeInt(sortKey);
        dest.writeInt(itemSubtype);
        TextUtils.writeToParcel(title, dest, parcelableFlags);

        dest.writeBooleanArray(new boolean[] {
            pending,
            systemShortcut,
        });
        intent.writeToParcel(dest, parcelableFlags);

    }
    /**
     * Reads in exactly the order writeToParcel wrote. The local boolean array named flags shadows
     * the int field, which was already set from the Parcel.
     */
    public void readFromParcel(Parcel source) {
        itemId = source.readLong();
        container = source.readLong();
        installTime = source.readLong();
        cellX = source.readInt();
        screen = source.readInt();
        slotIndex = source.readInt();
        flags = source.readInt();
        itemFlags = source.readInt();
        sortKey = source.readInt();
        itemSubtype = source.readInt();
        title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);

        boolean[] flags = new boolean[2];
        source.readBooleanArray(flags);
        pending = flags[0];
        systemShortcut = flags[1];
        intent = Intent.CREATOR.createFromParcel(source);
    }
    public long getTaskbarOrder() {
        return this.taskbarOrder;
    }
}
