/*
 * Models a launcher folder: it has a slot id in container, a list of AtomItemInfo members, and a
 * preview picture drawn over one background bitmap that all folders share. Members come in through
 * appendItem, which gives them screen and cellX from their insert index, or through addItemIfRoom.
 * They leave through removeItem or removeAllItems. Each of these changes sets needsRefresh, and
 * adding or removeItem also tells the owner FolderListener, which is held through a weak
 * reference. getItemAt, getItems and renderPreview sort the members by position under the items
 * lock before reading them. renderPreview keeps its last result in cachedBitmap until needsRefresh
 * is set again.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import cn.belrotor.ioslikeui.ui.BitmapUtils;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.lib.BitmapProcessor;

public class FolderInfo extends ItemInfo
{
    /**
     * Upper bound for slot ids tried by findFreeSlot, which checks ids 0 to maxSlots - 1; with 3
     * items per row this would be 3*16+4 = 52.
     */
    static final int maxSlots = Launcher.folderItemsPerRow * 4 * 4 + 4;

    /**
     * Buffer shared by all folders and handed to the callback by reorderItems; it is cleared at
     * the start of each call.
     */
    private static final ArrayList sortedScratch = new ArrayList();

    final static public int itemsPerRow = Launcher.folderItemsPerRow;
    /**
     * This field is static, and each constructor overwrites it with folderCellCountX *
     * folderCellCountY * itemsPerRow, so the folder built last sets the limit that isFull checks
     * for every folder.
     */
    public static int capacity = itemsPerRow*9;
        //默认9屏，每屏九个

    private int flags2=0;
            //第一个 bit，表示 Folder 打开还是关闭状态
            //第二个 bit，表示 Folder 正在动画状态
            //第三个 bit，表示 Folder 已经锁定
    private boolean dirty = false;

    /**
     * Background that every folder preview is drawn on; getIcon/updateIcon build it lazily, and
     * setIconSize and setStyle may rebuild it under iconLock.
     */
    private static Bitmap sharedIcon = null;
    private static Object iconLock = new Object();
    /**
     * Last bitmap produced by renderPreview, made in mode lastMode; it is reused while
     * needsRefresh stays false.
     */
    private Bitmap cachedBitmap;

    private static int iconWidth = 70, iconHeight = 70;
    private static int iconStyle;

    private boolean needsRefresh = false;
    private int pageIndex = 0;
    private int lastMode = 0;

    /**
     * Weak, so a folder does not keep the launcher alive; getOwner then yields null and
     * notifications are skipped.
     */
    private WeakReference ownerRef;

    /**
     * Every add, remove, clear and sort of this list happens while synchronized on it.
     */
    protected final ArrayList items = new ArrayList();
    private static Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
    
    public FolderInfo(ContentValues cv)
    {
        super(cv);
        this.systemShortcut=true;
        this.capacity= Launcher.folderCellCountX*Launcher.folderCellCountY*itemsPerRow;
        ItemCache itemCache= ItemCache.getInstance(null);
        
        //在这里给 ownerRef 变量附初值
        this.ownerRef= new WeakReference<FolderListener>(itemCache.getApplication().getLauncher());
        this.sortKey=50;
        this.cachedBitmap=null;
    }
    
    public FolderInfo(Intent intent)
    {
        super(intent);
        this.systemShortcut=true;
        this.capacity= Launcher.folderCellCountX*Launcher.folderCellCountY*itemsPerRow;
        ItemCache itemCache= ItemCache.getInstance(null);
        // Picks the smallest slot id that no existing folder uses as its container.
        this.container= this.findFreeSlot(itemCache.getFolderInfos());
        LauncherApplication app=itemCache.getApplication();

        this.ownerRef= new WeakReference<FolderListener>(app.getLauncher());
        this.sortKey=50;
        this.cachedBitmap=null;
    }
    
    private FolderListener getOwner()
    {
        return ownerRef!=null ? ((FolderListener)ownerRef.get()) : null;
    }
       
    
    /**
     * Rectangle one icon wide, shifted x icon widths to the right; with 70x70 icons x = 1 gives
     * (70, 0, 140, 70), the right half of a double-wide preview.
     */
    static public Rect cellRect(float x)
    {
        Rect rect=new Rect();
        

        rect.set((int)(x*iconWidth),0,(int)(x*iconWidth)+iconWidth,iconHeight);
        return rect;
    }

    /**
     *创建文件夹
     */
    static public FolderInfo createFolder(Launcher launcher, AtomItemInfo itemInfo,String name)
    {
        // The outer intent wraps an inner one whose extra holds this class name, which is how the
        // model is asked to build a FolderInfo. The new folder takes the item's screen and cellX,
        // then the item becomes its first member.
        LauncherModel launcherModel = launcher.getModel();
        final CellPosition cellPosition= new CellPosition();
        cellPosition.screen=itemInfo.screen;
        cellPosition.cellX=itemInfo.cellX;
        Intent intent0 = new Intent();
        intent0.putExtra("mobi.ralvoto.launcher.shortcut",FolderInfo.class.getName());
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent0);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);
        final FolderInfo folderInfo=launcherModel.addFolderFromIntent(launcher,intent,cellPosition);
        folderInfo.setInstallTime(new Date().getTime());

        folderInfo.appendItem(itemInfo);

        return folderInfo;
    }

    /**
     * Unlike appendItem, only accepts items whose container already equals this folder's slot, and
     * keeps their screen and cellX. It sets needsRefresh directly, so ItemCache.updateItem is not
     * called.
     */
    public boolean addItemIfRoom(AtomItemInfo itemInfo)
    {
        boolean addToFolder = false;
            if (itemInfo.container == this.container) {
                if (!this.isFull()) {
                    synchronized (items) {
                        items.add(itemInfo);
                    }
                    needsRefresh = true;

                    FolderListener folderOwner = getOwner();
                    if (folderOwner != null) {
                        folderOwner.onItemAdded(itemInfo, this);
                    }

                    addToFolder = true;
                }
            }
        return addToFolder;
    }

    public void setDirty(boolean isDirty) {
        this.dirty=isDirty;
    }

    /**
     * Does nothing when the size is unchanged. Otherwise, if the shared icon was already built, it
     * is rebuilt at the new size and ItemCache.openAllFolders is called.
     */
    public static void setIconSize(int width, int height) {
        if (iconWidth == width && iconHeight == height) {
            return;
        }

        iconWidth = width;
        iconHeight = height;

        if (sharedIcon != null) {
            synchronized (iconLock) {
                updateIcon(null);
            }
        }

        if (sharedIcon != null) {
            ItemCache.getInstance(null).openAllFolders();
        }
    }

    public static int getPreviewSize() {
        // Padding unit plus 2, where the unit is iconWidth/16 with a floor of 3: 70 gives 4 + 2 =
        // 6, and 32 gives 2, which is raised to 3, so 5.
        return (Math.max(FolderInfo.iconWidth / 16, 3) + 2);
    }

    /**
     * Top-left {x, y} of a slot in a 3x3 grid. The unit is size/16 (at least 3), and the split is
     * what is left after 6 units, divided by 3. For 70x70: unit 4, split (70-24)/3 = 15, so index
     * 4 gives x = 3*4 + 1*15 = 27 and y = 27; index 10 becomes 10%3+6 = 7.
     */
    public static int[] cellPositions(int index) {
        int itemWidth = iconWidth/16;
        int itemHeight = iconHeight/16;

        if (itemWidth < 3) {
            itemWidth = 3;
        }

        if (itemHeight < 3) {
            itemHeight = 3;
        }

        int xSplit = (iconWidth-3*2*itemWidth)/3;
        int ySplit = (iconHeight-3*2*itemHeight)/3;

        // indexes past the first nine are placed on the bottom row
        if (index >= 9) {
            index = index%3+6;
        }

        return new int[] { (index%3+1+1)*itemWidth+(index%3)*xSplit,
            (index/3+1+1)*itemHeight+(index/3)*ySplit };
    }

    /**
     * A non-default theme uses its cached folder bitmap as is. Otherwise b is rounded to the icon
     * size with the current radius and style, and the cached bitmap is used if that yields null.
     * Both callers here pass null.
     */
    private static void updateIcon(Bitmap b) {
        if (!LauncherApplication.isDefaultTheme) {
            // Get the default system folder icon.
            sharedIcon = ItemCache.getInstance(null).getCachedBitmap(FolderInfo.class.getName());
            return;
        }

        sharedIcon = ItemCache.createRoundRectBitmap(b, iconWidth, iconHeight, BitmapProcessor.getRadius(), iconStyle);
        if (sharedIcon == null) {
            // Get the default system folder icon.
            sharedIcon = ItemCache.getInstance(null).getCachedBitmap(FolderInfo.class.getName());
        }
    }

    public static void setStyle(int style) {
        FolderInfo.iconStyle = style;

        if (!LauncherApplication.isDefaultTheme) {
            return;
        }

        if (sharedIcon != null) {
            synchronized (iconLock) {
                sharedIcon = ItemCache.createRoundRectBitmap(sharedIcon, iconWidth, iconHeight, BitmapProcessor.getRadius(), iconStyle);
            }
            
            ItemCache.getInstance(null).openAllFolders();
        }
    }

    public static Bitmap getIcon() {
        // Load the shared resources for the folder icon.
        if (sharedIcon == null || sharedIcon.isRecycled()) {
            updateIcon(null);
        }

        return sharedIcon;
    }

    /**
     * 按位置排序，已经有序时不做排序
     */
    private void sortItems(ArrayList workspaceItems) {
        // One pass looks for an adjacent pair that is not strictly increasing by position; equal
        // positions also count. Only then is the list sorted, so a list already in order costs a
        // single scan.
        boolean unsorted = false;
        AtomItemInfo prev = null;
        int size = workspaceItems.size();
        for (int i=0; i<size; i++) {
            AtomItemInfo current = (AtomItemInfo) workspaceItems.get(i);
            if (prev !=null) {
                if (ItemInfo.comparePosition(prev ,current)>=0) {
                    unsorted = true;
                    break;
                }
            }
            prev = current;

        }

        if (unsorted) {
            Collections.sort(workspaceItems, ItemInfo.POSITION_COMPARATOR);
        }
    }

    public AtomItemInfo getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        synchronized (items) {
            sortItems(items);
        }
        return (AtomItemInfo)items.get(index);
    }

    @Override
    public double getWeight(Context context) {
        double weight = 0.0;
        for (AtomItemInfo atomItemInfo: (ArrayList<AtomItemInfo>) FolderInfo.this.items) {
            weight += atomItemInfo.getWeight(context);
        }
        return (FolderInfo.this.size() > 0 ? weight / (double) FolderInfo.this.size() : weight);
    }

    @Override
    public int getOrder() {
        // Integer mean, truncated: orders 1, 2 and 2 give 5/3 = 1; an empty folder returns 0.
        int order = 0;
        for (AtomItemInfo itemInfo: (ArrayList<AtomItemInfo>) FolderInfo.this.items) {
            order += itemInfo.getOrder();
        }

        return (FolderInfo.this.size()>0 ? order/FolderInfo.this.size() : order);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Acts only when the value changes; switching to true also hands the folder to
     * ItemCache.updateItem, while switching to false changes just the field.
     */
    public void setNeedsRefresh(boolean setStatus)
    {
        if(needsRefresh!=setStatus)
        {
            needsRefresh=setStatus;
            if(needsRefresh)
            {
                ItemCache itemCache=ItemCache.getInstance(null);
                itemCache.updateItem(this);
                return;
            }
        }
    }

    /*
     * 添加item到文件夹
     */

    public boolean appendItem(AtomItemInfo itemInfo) {
        boolean reloadPreview = true;

        if (!isFull()) {
            final int itemIndex = size();
            // Items per page is capacity / itemsPerRow. With capacity 27 and 3 per row that is 9,
            // so index 9 gets screen 1 and cellX 0. A full folder is left unchanged and false is
            // returned.
            final int numItemsPerPage = capacity / itemsPerRow;
            itemInfo.screen = itemIndex / numItemsPerPage;
            itemInfo.cellX = itemIndex % numItemsPerPage;

            itemInfo.container = this.container;

            synchronized (items) {
                items.add(itemInfo);
            }
            setNeedsRefresh(true);

            FolderListener folderOwner = getOwner();
            if (folderOwner != null) {
                folderOwner.onItemAdded(itemInfo, this);
            }
        } else {
            reloadPreview = false;
        }
        
        return reloadPreview;
    }
    /*
     * 生成FolderInfo的预览图片
     */
    public Bitmap renderPreview(int previewMode)
    {
        // previewMode 1 always renders anew; 2 renders a double-wide bitmap with the last page on the right; 4 renders the last page

        
        Bitmap bitmap;
        // Draws up to nine member icons in a 3x3 grid onto a fresh bitmap while holding the items
        // lock, or returns the cached one when the mode matches and nothing has changed.
        Rect src = new Rect();
        Rect dest = new Rect();

        int totalNumItems;
        int paddingLeft;
        int paddingTop;
        int previewItemHeight, previewItemWidth;
        int previewStartPos;  //预览的开始位置
        Bitmap.Config config;

        synchronized (items) {
            sortItems(items);

            totalNumItems = items.size();
            previewStartPos = 0;
            if (previewMode == 4 && totalNumItems > 9) {
                // Start index of the last page of nine: 20 items give (19/9)*9 = 18, so items 18
                // and 19 are shown; 9 or fewer items start at 0.
                previewStartPos = ((totalNumItems - 1) / 9 + 1 - 1) * 9;
            }

            // Mode 1 never reuses the cache. Other modes reuse it only when it was made in the
            // same mode, no change is flagged, and it has not been recycled.
            if ( previewMode != 1  && cachedBitmap != null && previewMode == lastMode) {
                if (!needsRefresh) {
                    // Get the already generated preview bitmap.
                    if (!cachedBitmap.isRecycled()) {
                        return cachedBitmap;
                    }
                }
            }

            // For 70x70: both paddings are 4 and each cell is (70 - 24) / 3 = 15 pixels.
            paddingLeft = getPreviewSize() - 2;
            paddingTop = Math.max(FolderInfo.iconHeight / 16, 3);
            previewItemWidth = (FolderInfo.iconWidth - paddingLeft*6) / 3;
            previewItemHeight = (FolderInfo.iconHeight - paddingTop*6) / 3;

            synchronized (FolderInfo.iconLock) {
                getIcon();

                config = FolderInfo.sharedIcon.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // A bitmap made in mode 1 is only dropped from the cache, not recycled.
                if (cachedBitmap != null && lastMode != 1) {
                    cachedBitmap.recycle();
                    cachedBitmap = null;
                }

                if (previewMode == 2) {
                    bitmap = BitmapUtils.createBitmapSafe(FolderInfo.iconWidth*2, iconHeight, config);
                }else {
                    bitmap = sharedIcon.copy(config, true);
                }

                cachedBitmap = bitmap;
                lastMode = previewMode;

                // When allocation fails the plain shared icon is returned; cachedBitmap is null by
                // then, so the next call tries again.
                if (bitmap == null) {
                    return FolderInfo.sharedIcon;
                }
            }

            Canvas canvas = new Canvas(bitmap);
            ItemCache itemCache = ItemCache.getInstance(null);
            //只使用每页的前九个物件
            int maxNum = 9;
            for (int i=0; previewStartPos + i< totalNumItems && i < maxNum; i++) {
                AtomItemInfo atomItemInfo = (AtomItemInfo)items.get(previewStartPos + i);
                ListenableBitmapDrawable b = itemCache.getItemDrawable(atomItemInfo);

                if (b != null) {
                    ItemCache.setDrawableRetained(b, true);
                    Bitmap iconBitmap = b.getBitmap();

                    if ((iconBitmap !=null) && (!iconBitmap.isRecycled())) {
                        src.set(1, 1, iconBitmap.getWidth() - 1, iconBitmap.getHeight() - 1);
                        // Column i%3, row i/3: with the 70x70 numbers, i = 4 gives left = 3*4 +
                        // 1*15 = 27 and top = 27.
                        int left = (i%3+2)*paddingLeft + (i%3)*previewItemWidth;
                        int top = (i/3+2)*paddingTop + (i/3)*previewItemHeight;
                        dest.set(left, top, left + previewItemWidth, top + previewItemHeight);
                        canvas.drawBitmap(iconBitmap, src, dest, drawPaint);

                        ItemCache.setDrawableRetained(b, false);
                    }
                    else
                    {
                        ItemCache.setDrawableRetained(b, false);
                    }
                }
            }

            // the right half shows the items of the last page
            if (previewMode==2 && totalNumItems > maxNum) {
                // Same last-page start as mode 4; for 12 items startPos is 9 and three icons go in
                // the right half.
                int startPos = ((totalNumItems - 1) / maxNum + 1 - 1) * maxNum;
                for (int i=0;i<items.size()-startPos;i++) {
                    AtomItemInfo atomItemInfo = (AtomItemInfo)items.get(startPos + i);
                    ListenableBitmapDrawable b = itemCache.getItemDrawable(atomItemInfo);

                    if (b != null) {
                        ItemCache.setDrawableRetained(b, true);

                        Bitmap iconBitmap = b.getBitmap();
                        
                        if ((iconBitmap !=null) && (!iconBitmap.isRecycled())) {
                            src.set(1, 1, iconBitmap.getWidth() - 1, iconBitmap.getHeight() - 1);
                            int left = (i%3+2)*paddingLeft + (i%3)*previewItemWidth + iconWidth;
                            int top = (i/3+2)*paddingTop + (i/3)*previewItemHeight;
                            dest.set(left, top, left + previewItemWidth, top + previewItemHeight);
                            canvas.drawBitmap(iconBitmap, src, dest, drawPaint);

                            ItemCache.setDrawableRetained(b, false);
                        }
                        else
                        {
                            ItemCache.setDrawableRetained(b, false);
                        }
                    }
                }
            }
            // Mode 1 leaves needsRefresh set, so a later mode 2 or 4 call still redraws.
            if (previewMode!=1) {
                setNeedsRefresh(false);
            }
            return cachedBitmap;
        }
    }

    /**
     * Returns the smallest id in 0..maxSlots-1 that no listed folder uses as its container,
     * checking each id against every folder. Folders at 0, 1 and 3 give 2. A null list, or one
     * with every id taken, gives 0.
     */
    private int findFreeSlot(ArrayList folderInfo)
    {
        ArrayList container=folderInfo;
        int size=0;
        if(container!=null)
        {
            size=container.size();
            for(int i=0; i<maxSlots; i++)
            {
                int k=0;
                while(k<size)
                {
                    int n=(int)((ItemInfo)container.get(k)).container;
                    if(n==i)
                        break;
                    else
                    {
                        k=k+1;
                        continue;
                    }
                }
                if(k>=size)
                    return i;
            }
        }
        return 0;
    }

    public boolean isFlagOpen()
    {
        //文件夹是否打开。
        return(this.flags2&1)==1;
    }

    public void setFlagOpen()
    {
        this.flags2 |=1;
    }

    public void clearFlagOpen()
    {
        // -2 has every bit set except bit 0, so only the open bit is cleared.
        this.flags2&=-2;
    }

    /**
     * The folder closed: it is no longer open and its preview is drawn again.
     */
    public void onClose()
    {
        clearFlagOpen();
        setNeedsRefresh(true);
    }

    public boolean isFlagAnimating()
    {
        //文件夹是否在动画过程中。
        return(this.flags2&2)==2;
    }

    public boolean isFlagLocked()
    {
        return (this.flags2&4)==4;
    }
    /**
     * 删除项目
     */
    public void removeItem(AtomItemInfo item)
    {
        if(item!=null)
        {
            this.dirty=true;
            item.setContainer(-100L);
            synchronized (this.items)
            {
                this.items.remove(item);
            }
            this.setNeedsRefresh(true);
            FolderListener folderListener= getOwner();
            if(folderListener!=null)
            {
                folderListener.onItemRemoved(item,this);
            }
        }
    }
    /**
     * 是否满的
     */
    public boolean isFull() {
        if(capacity <= items.size()){
            return true;
        }
        return false;
    }

    /**
     * A folder without a slot id cannot hold items.
     */
    public boolean isInvalid() {
        return container < 0;
    }

    public boolean isEmpty()
    {
        if(items.size()==0)
        {
            return true;
        }
        return false;
    }
    /**
     * 是否在第一页的标志
     */
    public boolean isOnFirstPage(AtomItemInfo item)
    {
        boolean onFirstPage = false;
        int cellX;
        synchronized (items) {
            sortItems(items);
            cellX = items.indexOf(item);
        }

        
        if((cellX>=0) && (cellX < 9))
            onFirstPage=true;
        return onFirstPage;
    }
    /*
     *  删除文件夹中所有项目
     */
    public void removeAllItems()
    {
        // Each member is deleted through ItemCache and then the list is cleared, all under the
        // lock; the owner gets no per-item notification.
        ItemCache itemCache=ItemCache.getInstance(null);

        synchronized (items)
        {
            Iterator iterator=items.iterator();
            while (iterator.hasNext())
            {
                itemCache.deleteItem((AtomItemInfo) iterator.next());
            }
            items.clear();
        }
        setNeedsRefresh(true);
    }
    /**
     * 更新总值
     */
    public void updateTotalValue()
    {
        // Stores the sum of the members' item flags as this folder's flags; an empty folder gets
        // 0.
        ArrayList itemsList=getItems();
        int totalValue = 0;
        Iterator iterator=itemsList.iterator();
        while (iterator.hasNext())
        {
            AtomItemInfo atomItemInfo= (AtomItemInfo) iterator.next();
            totalValue += atomItemInfo.getItemFlags();
        }
        setItemFlags(totalValue);
    }

    public int size()
    {
        return items.size();
    }
    /**
     * 返回文件夹的项目
     */
    public ArrayList getItems()
    {
        // Returns the live list itself after sorting it, not a copy.
        synchronized (items)
        {
            sortItems(items);
        }
        return items;
    }

    /**
     * 返回预览图片
     */
    public Bitmap getPreviewBitmap()
    {
        Bitmap bitmap=renderPreview(2);
        return bitmap;
    }
    public Bitmap getLargePreviewBitmap()
    {
        Bitmap bitmap=renderPreview(4);
        return bitmap;
    }


    /**
     * Does nothing unless dirty; otherwise passes every member, changed or not, to
     * LauncherModel.addItem. The nested loops end only through the return, which also clears
     * dirty.
     */
    public void saveDirtyItems()
    {
        if(!dirty)
            return;
        else
        {
            Iterator iterator=items.iterator();
            while(true)
            {
                AtomItemInfo itemInfo=null;
                while(true)
                {
                    if (!iterator.hasNext())
                    {
                        dirty=false;
                        return;
                    }
                    else
                    {
                        itemInfo= (AtomItemInfo) iterator.next();
                        LauncherModel.addItem(itemInfo);
                    }
                }
            }
        }
    }

    @Override
    public void loadFromCursor(LauncherApplication app, Cursor c, ContentValues values)
    {
        super.loadFromCursor(app,c,values);
    }

    /**
     * Copies the members into the scratch list and lets the callback reorder it. Each member then
     * gets as cellX its index i in that list, and the folder is marked dirty if any index differs
     * from its place in items. For example, if the first two are swapped, both get new cellX
     * values and saveDirtyItems writes all members. The items list itself is not reordered here.
     */
    public void reorderItems(ItemsCallback itemsCallback) {
        sortedScratch.clear();

        for (AtomItemInfo atomItemInfo: (ArrayList<AtomItemInfo>) items) {
            sortedScratch.add(atomItemInfo);
        }

        itemsCallback.onItemsLoaded(sortedScratch);

        for (int i=0;i<sortedScratch.size();i++) {
            SortableItem atomItemInfo = (SortableItem)sortedScratch.get(i);
            for (int j=0;j< FolderInfo.this.items.size();j++) {
                AtomItemInfo currentItem = (AtomItemInfo)FolderInfo.this.items.get(j);
                if (atomItemInfo.equals(currentItem)) {
                    currentItem.cellX = i;
                    if (i != j) {
                        setDirty(true);
                    }
                    break;
                }
            }
        }
        saveDirtyItems();
    }

    /**
     * Left empty so the value true that the constructors set cannot be changed.
     */
    @Override
    public void setSystemShortcut(boolean systemShortcut) {}

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache itemCache)
    {
        Bitmap icon = this.renderPreview(1);
        return icon;
    }

    @Override
    void fillValues(ContentValues values, long container, int screen, int cellx)
    {
        super.fillValues(values, container, screen, cellx);
    }
}
