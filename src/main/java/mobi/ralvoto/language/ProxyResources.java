/*
 * Wraps the app's Resources so that text lookups first try a same-named resource in a language
 * package and fall back to the app's own value. The superclass is built from the app's assets,
 * display metrics and configuration, so resource ids from this app resolve here. Each overridden
 * getter translates the id through mapResourceId and then reads either the language package or
 * super.
 */
package mobi.ralvoto.language;

import android.content.res.Resources;

public class ProxyResources extends Resources {
	private final Resources languageResources;
	private final String languagePackage;

	public ProxyResources(Resources originResources, Resources languageResources, String languagePackage){
		// Using the app's own assets lets getResourceEntryName and getResourceTypeName resolve
		// this app's ids in mapResourceId.
		super(originResources.getAssets(),originResources.getDisplayMetrics(), originResources.getConfiguration() );
		this.languageResources = languageResources;
		this.languagePackage = languagePackage;
	}


	/**
	 * Looks up the resource of the same name and type in the language package.
	 * 
	 * @param  id  resource id of this application
	 * 
	 * @return the id in the language package, or 0 if there is none
	 */
	private int mapResourceId(int id){
		// Non-positive ids are rejected before name lookup, which would fail for them.
		if(id <=0 ){
			return 0;
		}

		if(languageResources == null){
			return 0;
		}

		// The entry name and type come from this app's table; for example, a string entry named
		// title becomes ("title", "string"), and getIdentifier returns 0 if the package lacks it.
		String name = getResourceEntryName(id);
		String type = getResourceTypeName(id);
		int newId = languageResources.getIdentifier(name, type, languagePackage);

		return newId;
	}

	@Override
	public CharSequence getQuantityText(int id, int quantity) {
		int newId = mapResourceId(id);
		if(newId != 0){
			return languageResources.getQuantityText(newId, quantity);
		}

		return super.getQuantityText(id, quantity);
	}

	@Override
	public String[] getStringArray(int id) {
		int newId = mapResourceId(id);
		if(newId != 0){
			return languageResources.getStringArray(newId);
		}

		return super.getStringArray(id);
	}

	@Override
	public CharSequence getText(int id) {
		int newId = mapResourceId(id);
		if(newId != 0){
			return languageResources.getText(newId);
		}

		return super.getText(id);
	}

	@Override
	public CharSequence getText(int id, CharSequence def) {
		int newId = mapResourceId(id);
		if(newId != 0){
			return languageResources.getText(newId, def);
		}

		return super.getText(id, def);
	}
}
