/*
 * Implements Parcelable.Creator for the ItemInfo subclass given as a Class. createFromParcel
 * builds an instance through the class's no-argument constructor and fills it with readFromParcel.
 * newArray creates an array of that class. Any failure while creating or reading becomes a
 * RuntimeException naming the class.
 */
package cn.belrotor.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

class ItemInfoCreator implements Parcelable.Creator {
    Class itemClass;
    public ItemInfoCreator(Class itemClass) {
        this.itemClass = itemClass;
    }
    
    public ItemInfo readItem(Parcel p) {
        try {
            ItemInfo result = (ItemInfo)itemClass.newInstance();
            result.readFromParcel(p);
            return result;
        } catch (Exception e) {
            throw new RuntimeException("Instance " + itemClass.getSimpleName() + " error!");
        }
        
    }
    
    public ItemInfo[] newItemArray(int size) {
        return (ItemInfo[]) Array.newInstance(itemClass, size);
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return readItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newItemArray(size);
    }
}
