/*
 * Rebuilds IconRule objects from a Parcel, reading position and then flags, which must match the
 * order the two ints were written.
 */
package cn.belrotor.lib;

import android.os.Parcel;
import android.os.Parcelable;

final class IconRuleCreator implements Parcelable.Creator {

    @Override
    public IconRule createFromParcel(Parcel source) {
        IconRule rule = new IconRule();
        rule.position = source.readInt();
        rule.flags = source.readInt();
        return rule;
    }

    @Override
    public IconRule[] newArray(int size) {
        return new IconRule[size];
    }
}
