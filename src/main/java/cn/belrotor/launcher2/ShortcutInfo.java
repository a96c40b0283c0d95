/*
 * Models a launchable shortcut: an intent, plus an optional custom bitmap, an optional icon
 * resource from another package, and a row position. Its values are written to ContentValues, read
 * back from a Cursor, and passed through a Parcel, and the custom icon travels with them only
 * while the intent carries the custom-icon extra. The icon loaders try their sources in a fixed
 * order: the custom or theme icon, the ItemCache entry, the named resource, then the icon for the
 * intent or its component. Each one stores what it finds in the cache. Built-in items hand off to
 * the base class loaders.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.IconMask;
import cn.belrotor.launcher2.util.BitmapEffects;

/**
 * Represents a launchable shortcut with a title, an intent and an icon.
 */
public class ShortcutInfo extends AtomItemInfo implements Cloneable {
    /**
     * The custom icon, if one was set.
     */
    private Bitmap customIcon;

    /**
     * Reference to the shortcut icon as an application's resource.
     */
    private Intent.ShortcutIconResource iconResource;

    /**
     * The cell row of this item.
     */
    private int cellY = -1;

    /**
     * Leaves cellY at -1 and both icon fields null.
     */
    ShortcutInfo() {}

    public ShortcutInfo(Intent intent) {
        super(intent);
        systemShortcut = false;
    }
    
    public ShortcutInfo(ContentValues cv) {
		super(cv);
		systemShortcut = false;
	}
    
    /**
     * Writes cellY and any resource icon columns after the base columns. The custom bitmap is
     * added only when one is set.
     */
    @Override
    void fillContentValues(ContentValues values, long container, int screen,
    		int cellX) {
    	super.fillContentValues(values, container, screen, cellX);
    	values.put("cellY", cellY);
    	putIconValues(values);
    	if (customIcon != null) {
    		putIcon(values, customIcon);
    	}
    }
    
    /**
     * iconType 0 marks a resource icon, and loadFromCursor reads the package and resource back
     * only for that type. With no iconResource, nothing is put.
     */
    private void putIconValues(ContentValues values) {
    	if (iconResource != null) {
    		values.put("iconType", 0);
        	values.put("iconPackage", iconResource.packageName);
        	values.put("iconResource", iconResource.resourceName);
        }
    }
    
    /**
     * A non-null resource is pushed to the item cache at once. Passing null only clears the field
     * and leaves the stored values untouched.
     */
    public void setIconResource(Intent.ShortcutIconResource iconResource) {
        this.iconResource = iconResource;
        if (this.iconResource != null) {
        	final ContentValues values = new ContentValues();
        	putIconValues(values);
        	ItemCache.getInstance(null).updateItemValues(this, values);
        }
    }
    
	@Override
    public void setLocation(long container, int screen, int cellX, int cellY,
            int spanX, long columnId) {
        super.setLocation(container, screen, cellX, cellY, spanX, columnId);
        // Keeps a copy of the row here because this class stores cellY itself, in
        // fillContentValues and loadFromCursor.
        this.cellY = cellY;
    }
	
	@Override
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

	@Override
    public int getCellY() {
        return cellY;
    }
	
	/**
	 * If a custom icon exists, a theme icon takes priority over it and neither result is cached.
	 * Otherwise a cached icon returns early, and a miss falls through to the theme icon, then the
	 * iconResource drawable, then the intent's icon. Whatever is found is saved, so the next call
	 * stops at the cache step.
	 */
	@Override
    public Bitmap loadIcon(LauncherApplication application, ItemCache cache) {
		Bitmap icon = null;
		if (!isBuiltInItem()) {
			if (customIcon != null) {
				icon = loadThemeIcon(application, cache);
				if (icon == null) {
					icon = customIcon;
				}
			} else {
				icon = cache.getCachedIcon(this);
	            if (icon != null) {
	                return icon;
	            }
	            
	            icon = loadThemeIcon(application, cache);
	            
	            if (icon == null && iconResource != null) {
	            	final PackageManager packageManager = application.getPackageManager();
	                Resources resources;
	                try {
	                    resources = packageManager.getResourcesForApplication(iconResource.packageName);
	                    if (resources != null) {
	                        // With null type and package, getIdentifier needs a fully qualified
	                        // "package:type/name" string. It returns 0 when the name is not found,
	                        // and then no drawable is loaded.
	                        final int id = resources.getIdentifier(iconResource.resourceName, null, null);
	                        if (id != 0) {
	                        	Drawable iconDrawable = resources.getDrawable(id);
	                        	icon = BitmapEffects.drawableToBitmap(iconDrawable);
	                        }
	                    }
	                } catch (PackageManager.NameNotFoundException e) {
	                    // fall back to the icon of the intent
	                }
	            }
	            
	            if (icon == null) {
	            	icon = cache.loadIconForIntent(intent, this);
	            }
	            
	            if (icon != null) {
	            	cache.saveIcon(this, icon);
	            }
			}
        } else {
        	icon = super.loadBuiltInIcon(application, cache);
        }
		return icon;
	}

	/**
	 * With a theme enabled, the plain loadIcon result is either composed onto iconBackground or
	 * passed to makeIconBitmap, and is returned uncached. Otherwise the same chain as loadIcon
	 * runs, but it also decides whether to mask. Custom icons are never cached. A theme icon is
	 * masked only when IconMask reports a non-zero mode for iconKey. A component icon is left
	 * unmasked, while a resource icon or an icon taken from the intent is masked.
	 */
	@Override
	public Bitmap loadBadgedIcon(LauncherApplication application, ItemCache cache) {
		Bitmap bitmap = null;
		if (!isBuiltInItem()) {
			boolean needMask = true;
			boolean saveIcon = true;

			if (LauncherApplication.isThemeEnabled()) {
				bitmap = loadIcon(application, cache);
				if (iconBackground != null) {
					bitmap = composeIcon(bitmap);
				} else {
					bitmap = cache.makeIconBitmap(this, bitmap);
				}
				return bitmap;
			}

			if (customIcon != null) {
				saveIcon = false;
				bitmap = loadThemeIcon(application, cache);
				if (bitmap == null) {
					bitmap = customIcon;
				} else {
					needMask = IconMask.getMaskMode(iconKey) != 0;
				}
			} else {
				bitmap = cache.getCachedIcon(this);
				if (bitmap != null) {
		            return bitmap;
		        }

				bitmap = loadThemeIcon(application, cache);
	            if (bitmap == null) {
	            	if (iconResource != null) {
	            		final PackageManager packageManager = application.getPackageManager();
	                    Resources resources;
	                    try {
	                        resources = packageManager.getResourcesForApplication(iconResource.packageName);
	                        if (resources != null) {
	                            final int id = resources.getIdentifier(iconResource.resourceName, null, null);
	                            if (id != 0) {
	                            	Drawable iconDrawable = resources.getDrawable(id);
	                            	bitmap = BitmapEffects.drawableToBitmap(iconDrawable);
	                            }
	                        }
	                    } catch (PackageManager.NameNotFoundException e) {
	                        // fall back to the icon of the component
	                    }
	            	}
	            	if (bitmap == null) {
	            		bitmap = cache.loadIconForComponent(intent.getComponent(), this);
						if (bitmap == null) {
							bitmap = cache.loadIconFromIntent(intent);
						} else {
							// An icon found for the component is used as it is, without masking.
							needMask = false;
						}
	            	}
	            } else {
	            	needMask = IconMask.getMaskMode(iconKey) != 0;
	            }
			}

			if (bitmap != null) {
				// Only bitmaps that need a mask go through scaleBitmap. The processed result is
				// what gets cached, so a later call returns it from getCachedIcon without masking
				// it again.
				if (needMask) {
					bitmap = application.scaleBitmap(bitmap, intent.toUri(0).hashCode(),
								0, this);
				}

				if (saveIcon) {
					cache.saveIcon(this, bitmap);
				}
			}
		}else {
        	bitmap = super.loadBuiltInBadgedIcon(application, cache);
        }

		return bitmap;
	}

    @Override
    void onRemoved(Context context, long id) {
    	super.onRemoved(context, id);
        // The extra defaults to true, so the matching app entry is told about the removed id only
        // when the intent sets allow-in-taskbar to false.
        if (!isAllowedInTaskbar()) {
            final AppItemInfo info = ItemCache.getInstance(null).findAppByIntent(intent);
            if (info != null) {
                info.onShortcutRemoved(context, id);
            }
        }
    }

	@Override
    public void readFromParcel(Parcel source) {
    	super.readFromParcel(source);
    	// When the custom icon extra is true, a presence marker follows, then a bitmap if the marker
    	// is non-zero. This must stay in step with writeToParcel.
    	boolean userExist = intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false);
        if (userExist && source.readInt() != 0) {
        	customIcon = Bitmap.CREATOR.createFromParcel(source);
        }
    }
	
	public void setCustomIcon(Bitmap icon) {
		customIcon = icon;
		// The extra is set before the URI is built, so the stored intent carries the flag that
		// later makes loadFromCursor and the Parcel methods include the icon. The values go to the
		// cache only when putIcon returns true.
		intent.putExtra("mobi.ralvoto.launcher.customicon", true);
		String value = null;
		if (intent != null) {
			value = intent.toUri(0);
		}
		final ContentValues values = new ContentValues();
		values.put("intent", value);
		if (putIcon(values, customIcon)) {
			ItemCache.getInstance(null).updateItemValues(this, values);
		}
    }
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
    	boolean userExist = intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false);
        // When the flag is set, writes a presence marker, then the bitmap only if an icon exists.
        if (userExist) {
        	out.writeInt(customIcon != null ? 1 : 0);
        	if (customIcon != null) {
        		customIcon.writeToParcel(out, flags);
        	}
        }
	}
	
	@Override
	public void loadFromCursor(LauncherApplication application,
			Cursor cursor, final ContentValues values) {
		super.loadFromCursor(application, cursor, values);
		// The values map each column name to a cursor index. That is why each getAsInteger result
		// is used as the column position.
		cellY = cursor.getInt(values.getAsInteger("cellY"));
		final boolean userExist = intent.getBooleanExtra("mobi.ralvoto.launcher.customicon", false);
		// The icon column is read only when the intent is flagged, which mirrors setCustomIcon.
		if (userExist) {
			final int index = values.getAsInteger("icon");
			customIcon = ItemCache.getInstance(application).loadIconFromCursor(cursor, index);
		}
		final int iconType = cursor.getInt(values.getAsInteger("iconType"));
		// iconType 0 matches what putIconValues writes for a resource icon. Any other type leaves
		// iconResource as it is.
		if (iconType == 0) {
			final String packageName = cursor.getString(
					values.getAsInteger("iconPackage"));
			final String resource = cursor.getString(
					values.getAsInteger("iconResource"));
			setIconPackageAndResource(packageName, resource);
		}
	}

    @Override
    public ItemInfo copy() throws CloneNotSupportedException{
        return this.cloneShortcut();
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        return this.cloneShortcut();
    }

    /**
     * Copying and cloning both go through the base copy, and the result is cast to ShortcutInfo,
     * so that copy must return an instance of this class.
     */
    public ShortcutInfo cloneShortcut() throws CloneNotSupportedException {
        return (ShortcutInfo) super.copy();
    }

    public void setIconPackageAndResource(String packageName, String resource) {
    	// Always replaces the field with a new object, even when both arguments are null.
    	iconResource = new Intent.ShortcutIconResource();
        iconResource.packageName = packageName;
        iconResource.resourceName = resource;
    }
    
    public boolean isAllowedInTaskbar(){
        // Defaults to true when the intent has no such extra.
        return intent.getBooleanExtra("mobi.ralvoto.launcher.allowintaskbar", true);
    }
    
    @Override
    public Bitmap getCustomIcon() {
		return customIcon;
	}

	public Intent.ShortcutIconResource getIconResource() {
		return iconResource;
	}

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + (getTitle() != null ? getTitle() : "null") + ")";
    }

    /**
     * Builds ShortcutInfo instances from a Parcel through ItemInfoCreator, which pairs with
     * readFromParcel and writeToParcel above.
     */
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(ShortcutInfo.class);
}
