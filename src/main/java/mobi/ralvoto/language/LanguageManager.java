/*
 * Chooses an external language package for a locale and wraps its resources in a ProxyResources.
 * en_US and zh_CN are handled by the app itself, so no package is loaded for them. Other locales
 * map to a package named from language and country. The result is cached in static fields together
 * with the last locale string, so repeated calls for the same locale return the same wrapper.
 */
package mobi.ralvoto.language;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguageManager {
	private static final Set<String> supportedLocales = new HashSet<String>(Arrays.asList("en_US", "zh_CN"));
	private static LanguageManager instance;
	private static Resources languageResources = null;
	private static String currentLocale = null;
	private static LayoutInflater.Factory factory = new TextSetterFactory();

	/**
	 * Creating the instance clears the static cache.
	 */
	private LanguageManager() {
		languageResources = null;
		currentLocale = null;
	};

	/**
	 * Returns null for the locales built into the app. Otherwise the name is derived from language
	 * and country, e.g. Locale("fr","FR") gives "mobi.ralvoto.launcher.language.fr_FR".
	 */
	private static String getLanguagePackageName(Locale locale) {
		String code = locale.getLanguage()+"_"+locale.getCountry();
		if (supportedLocales.contains(code)){
			return null;
		}
		return "mobi.ralvoto.launcher.language."+code;
	}

	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public Resources loadResources(final Locale locale, final PackageManager pkgManager, final Resources originResources){
		// A null locale returns null without touching the cache.
		if(locale == null){
			return null;
		}

		String pkgName = getLanguagePackageName(locale);
		// For a built-in locale, the cache is cleared and null is returned, so callers use the
		// app's own resources.
		if(pkgName == null){
			languageResources = null;
			return languageResources;
		}

		// The cache is reused only when the locale string matches and the previous load succeeded.
		// For example, a second call for fr_FR returns the same object, while a later de_DE call
		// reloads.
		if(currentLocale==null){
			currentLocale = locale.toString();
		} else {
			String locale_name = locale.toString();
			if(locale_name.equals(currentLocale) && languageResources != null){
				return languageResources;
			} else {
				currentLocale = locale_name;
			}
		}

		try {
			Resources resources = pkgManager.getResourcesForApplication(pkgName);
			if(resources != null){
				languageResources = new ProxyResources(originResources, resources, pkgName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			languageResources = null;
			Log.d("multi-language", "load language package failure: "+pkgName+", default language is English");			
		}

		return languageResources;
	}
}
