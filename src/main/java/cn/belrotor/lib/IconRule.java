/*
 * Carries an icon position and a flag word and can be parceled, plus a one-shot static template:
 * prepare fills the template and marks it ready, obtain returns a copy once and clears the mark,
 * and peek copies it without clearing. Both return null when nothing has been prepared.
 */
package cn.belrotor.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class IconRule implements Parcelable {
	public IconRule() {
	}
	private IconRule(IconRule cp) {
		copyFrom(cp);
	}
	private static boolean pooled = false;
	private static IconRule sPool = new IconRule();

	/**
	 * A second obtain after a single prepare returns null.
	 */
	public static IconRule obtain() {
		if (pooled) {
			pooled = false;
			return new IconRule(sPool);
		}
		return null;
	}
	// Low 8 bits hold the flags value; 0x100 border, 0x200 crop, 0x400 transparent
	public static void prepare(int position, int flags, boolean transparent, boolean crop, boolean border) {
		pooled = true;
		sPool.position = position;
		sPool.flags = (0xff&flags) | (transparent ? 1024 : 0) | (crop ? 512 : 0) | (border ? 256 : 0);
	}
	private void copyFrom(IconRule cp) {
		position = cp.position;
		flags = cp.flags;
	}
	public static IconRule peek() {
		return pooled ? new IconRule(sPool) : null;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Replaces only the bits under mask with bits; e.g. flags 0x305 with setFlagBits(0, 0x200)
	 * gives 0x105.
	 */
	public void setFlagBits(int bits, int mask) {
		if ((flags & mask) != bits) {
			flags = (flags & ~mask) | bits;
		}
	}
	public void setCropped(boolean cropped) {
		setFlagBits(cropped ? 512 : 0, 512);
	}
	public void setTransparent(boolean Transparent) {
		setFlagBits(Transparent ? 1024 : 0, 1024);
	}
	public int getPosition() {
		return position;
	}
	public void setBordered(boolean bordered) {
		setFlagBits(bordered ? 256 : 0, 256);
	}
	/**
	 * Returns only the low 8 bits, leaving out the border, crop and transparent bits.
	 */
	public int getFlags() {
		return flags&0xff;
	}
	public int describeContents() {
		return 0;
	}
	public boolean isCropped() {
		return (flags&0x200) == 512;
	}
	public boolean isTransparent() {
		return (flags&0x400) == 1024;
	}
	public boolean isBordered() {
		return (flags&0x100) == 256;
	}
	/**
	 * Writes position, then the full flag word including the boolean bits, in that order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		dest.writeInt(this.flags);
	}
	int position = 0;
	int flags = 0;

	public static final Parcelable.Creator CREATOR = new IconRuleCreator();
}
