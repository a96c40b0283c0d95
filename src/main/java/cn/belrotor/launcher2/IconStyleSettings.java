/*
 * Holds one icon's style choices and copies them to and from an IconRule.
 */
package cn.belrotor.launcher2;

import cn.belrotor.lib.IconRule;

public class IconStyleSettings implements Cloneable {
		public String originPath = null;
		
		public int iconBackground = 0;
		
		public int iconRule = 3;

		public boolean hasCover = false;

		public boolean hasShadow = false;

		public boolean cutFillet = false;
		
		/**
		 * The field pairs are crossed: cutFillet maps to bordered, hasShadow to cropped and
		 * hasCover to transparent. readFrom reads back with the same pairing.
		 */
		public static void applyTo(IconStyleSettings settings, IconRule rule) {
		    rule.setPosition(settings.iconBackground);
		    rule.setFlagBits(settings.iconRule, 255);
		    rule.setBordered(settings.cutFillet);
		    rule.setCropped(settings.hasShadow);
		    rule.setTransparent(settings.hasCover);
        }
		
		public static void readFrom(IconRule rule, IconStyleSettings settings) {
		    settings.iconBackground = rule.getPosition();
            settings.iconRule = rule.getFlags();
            settings.hasCover = rule.isTransparent();
            settings.hasShadow = rule.isCropped();
            settings.cutFillet = rule.isBordered();
		}
		/**
		 * Shallow clone: primitive fields are copied and originPath refers to the same String. If
		 * clone throws, the catch leaves null to return.
		 */
		public IconStyleSettings copy() {
			IconStyleSettings o = null;
			try {
				o = (IconStyleSettings)super.clone();
			} catch (CloneNotSupportedException e) {}
			return o;
		}
		
		@Override
		public Object clone() {
			return copy();
		}
		
	}
