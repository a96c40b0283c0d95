/*
 * Reads package scores from XML and applies them to a list of apps. parseScores uses the
 * customization's score XML if there is one, otherwise the bundled resource, and turns each
 * application element into an ApplicationScoreEntry. applyScores first gives every system app a
 * base score of 50. Then, for each entry, it sets the entry's score on the first app matching one
 * of the package's components. Later entries for the same app overwrite earlier ones, and apps
 * that no entry matches keep their score.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.ComponentLookup;
import cn.belrotor.launcher2.util.LogUtils;

public class ApplicationScoreLoader {
    Context context;
    int resId;

    public ApplicationScoreLoader(Context context, int resId) {
        this.resId = resId;
        this.context = context;
    }

    /**
     * Returns null when the XML fails to parse or read, and applyScores then changes no scores.
     */
    private ArrayList parseScores() {
        XmlResourceParser opened = null;
        try {
            ArrayList scores;
            int[] styleable;
            XmlResourceParser parser;
            TypedArray array;
            ApplicationScoreEntry entry;
            int type;

            scores = new ArrayList();
            parser = LauncherCustomization.getInstance(context).scoreXml;
            styleable = LauncherCustomization.getInstance(context).scoreAttrs;

            // fall back to the bundled resource when no custom score list is present
            if (null == parser) {
                parser = this.context.getResources().getXml(resId);
                // Only the parser opened here is recorded, so the finally block closes the bundled
                // resource parser but not the customization's.
                opened = parser;
                styleable = mobi.ralvoto.resource.Styleables.applicationScore;
            }


            AttributeSet attrs = Xml.asAttributeSet(parser);
            checkStartTag(parser, "applicationscore");
            int i = parser.getDepth();
            // Stops at the end tag that closes the root element or at the end of the document;
            // deeper end tags are passed over.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > i) && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "application".equals(parser.getName())) {
                    array = context.obtainStyledAttributes(attrs, styleable);
                    entry = new ApplicationScoreEntry(this);
                    // Reads index 0 of the styleable as the package name and index 1 as an integer
                    // score, which is 0 when missing.
                    entry.packageName = array.getString(0);
                    entry.score = array.getInteger(1, 0);
                    array.recycle();
                    scores.add(entry);
                }
            }
            return scores;
        } catch (XmlPullParserException e) {
            LogUtils.logWarnWithThrowable("Launcher.ApplicationScore", "Got exception parsing favorites.", e);
        } catch (IOException e) {
            LogUtils.logWarnWithThrowable("Launcher.ApplicationScore", "Got exception parsing favorites.", e);
        } finally {
            if (opened != null) {
                opened.close();
            }
        }
        return null;
    }

    /**
     * Skips to the first start tag (2 and 1 are XmlPullParser START_TAG and END_DOCUMENT) and
     * throws if the document ends first or the tag has another name.
     */
    private static void checkStartTag(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while(type != 2 && type != 1);

        if(type != 2) {
            throw new XmlPullParserException("No start tag found");
        } else if(!parser.getName().equals(name)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + name);
        }
    }

    public void applyScores(ArrayList apps) {
        ArrayList entries = this.parseScores();
        if(entries != null) {
            Iterator iterator = apps.iterator();

            // system apps start with a base score
            while(iterator.hasNext()) {
                AppInfo app = (AppInfo)iterator.next();
                // This runs before the entries, so a listed score replaces the base: a system app
                // listed at 80 ends at 80, and an unlisted one stays at 50.
                if(app.isSystemApp()) {
                    app.setScore(50);
                }
            }

            ItemCache cache = ItemCache.getInstance(null);
            iterator = entries.iterator();


            nextEntry:
            while(iterator.hasNext()) {
                ApplicationScoreEntry entry = (ApplicationScoreEntry)iterator.next();
                Iterator components = ComponentLookup.getInstance(this.context).getComponents(entry.packageName).iterator();

                // the first component that matches an app takes the entry's score
                while(components.hasNext()) {
                    ComponentName component = (ComponentName)components.next();
                    if(this.setApplicationScore(component, apps, entry.score, cache)) {
                        // After one component matches, the package's remaining components are not
                        // tried.
                        continue nextEntry;
                    }
                }
            }

            // Empties the parsed list, and each call parses the XML again.
            entries.clear();
        }

    }

    /**
     * A match needs equal class and package names and a cache mapping for the component; only the
     * first matching app is scored, and false means none matched.
     */
    private boolean setApplicationScore(ComponentName component, ArrayList apps, int score, ItemCache cache) {
        boolean found = false;
        Iterator iterator = apps.iterator();

        while(iterator.hasNext()) {
            AppInfo app = (AppInfo) iterator.next();
            if(component.getClassName().equals(app.getComponentName().getClassName()) && component.getPackageName().equals(app.getComponentName().getPackageName()) && cache.hasComponentMapping(component)) {
                app.setScore(score);
                found = true;
                break;
            }
        }

        return found;
    }
}
