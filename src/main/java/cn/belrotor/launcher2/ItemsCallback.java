/*
 * Callback that receives a loaded list of items, typed as a raw List.
 */
package cn.belrotor.launcher2;

import java.util.List;

public interface ItemsCallback {

    public void onItemsLoaded(List items);

}
