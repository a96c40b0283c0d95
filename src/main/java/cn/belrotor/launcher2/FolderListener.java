package cn.belrotor.launcher2;

/**
 * Told by a FolderInfo when an item enters or leaves it, so the folder's icon can be redrawn.
 */
public interface FolderListener {

    void onItemAdded(AtomItemInfo item, FolderInfo folder);

    void onItemRemoved(AtomItemInfo item, FolderInfo folder);
}
