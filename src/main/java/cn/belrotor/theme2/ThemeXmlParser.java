/*
 * A SAX handler that reads a theme description XML and writes what it finds into the lists, maps,
 * name array and config taken from a ThemeData. The fields hold the same objects as the ThemeData,
 * so additions here are seen there. Elements are tracked by depth: the root is at depth 1, a
 * depth-2 element picks the section, and only text inside depth-3 elements is used. Text naming a
 * drawable is kept only if the theme package has a drawable of that name, and is stored as
 * "@drawable/name". Dock bar and navigation entries go into maps this parser creates, keyed by
 * element name.
 */
package cn.belrotor.theme2;

import android.content.ComponentName;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ThemeXmlParser extends DefaultHandler {

    /**
     * Slots 3, 22 and 23 can be written by this parser.
     */
    private String[] drawableNames;

    private HashMap appIconMap;

    private List iconBackgrounds;

    public List wallpapers;

    /**
     * Set by the last depth-2 element: 0 app_icon, 1 wallpaper, 2 icon_bg, 3 icon_shade, 4
     * dockbar, 5 navigation, 6 folder, 7 config, -1 unknown. It stays set until the next depth-2
     * element.
     */
    private int section = -1;

    private ThemeRenderConfig config;

    private String packageName;

    private Resources resources;

    public HashMap dockBarMap;

    public HashMap navigationMap;

    /**
     * Nesting level of the open element. startDocument sets 0, and each element adds 1 at its
     * start and removes 1 at its end.
     */
    private int depth = -1;

    /**
     * Name of the innermost open element. Any end tag sets it to null, so text after a child
     * element closes has no tag.
     */
    private String currentTag;

    /**
     * Package and activity of the app_icon item being read. They are set at each depth-3 start
     * element, and null for an element that is not an item.
     */
    private String itemPackage;

    private String itemActivity;

    public ThemeXmlParser(String packageName, Resources resources,
            ThemeData themeData) {
        super();
        this.packageName = packageName;
        this.resources = resources;
        this.config = themeData.config;
        this.wallpapers = themeData.wallpapers;
        this.drawableNames = themeData.drawableNames;
        this.iconBackgrounds = themeData.iconBackgrounds;
        this.appIconMap = themeData.appIconMap;
        // If the package ships a theme_thumb drawable, slot 23 is set before parsing begins.
        if (hasDrawable("theme_thumb")) {
            this.drawableNames[23] = "@drawable/theme_thumb";
        }
        this.dockBarMap = new HashMap();
        this.navigationMap = new HashMap();
    }

    private boolean hasDrawable(String drawableName) {
        int drawableId = resources.getIdentifier(drawableName, "drawable",
                packageName);
        return (drawableId != 0);
    }

    /**
     * Text outside depth 3 is ignored, which also skips the whitespace between depth-3 elements
     * because their parent sits at depth 2. Sections 3 and -1 have no case here, so their text is
     * ignored.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        switch (section) {
        case 0: // app_icon
            if (depth != 3) {
                return;
            }
            // Several components can share one drawable: each item naming it adds a ComponentName
            // to that drawable's list.
            if (itemPackage != null) {
                String filename = new String(ch, start, length);
                // 判断theme.apk包中该icon是否存在
                if (hasDrawable(filename)) {
                    String fullname = "@drawable/" + filename;
                    List componentList = (List) appIconMap.get(fullname);
                    if (componentList == null) {
                        componentList = new ArrayList();
                        appIconMap.put(fullname, componentList);
                    }
                    componentList.add(new ComponentName(itemPackage, itemActivity));
                }
            }
            break;
        case 1: // wallpaper
            if (depth != 3) {
                return;
            }
            String filename = new String(ch, start, length);
            // 判断theme.apk包中该icon是否存在
            if (hasDrawable(filename)) {
                String fullname = "@drawable/" + filename;
                wallpapers.add(fullname);
            }
            break;
        case 2: // icon_bg
            if (depth != 3) {
                return;
            }
            filename = new String(ch, start, length);
            if (hasDrawable(filename)) {
                String fullname = "@drawable/" + filename;
                iconBackgrounds.add(fullname);
            }
            break;
        case 4: // dockbar
            if (depth != 3) {
                return;
            }
            filename = new String(ch, start, length);
            if (hasDrawable(filename)) {
                String fullname = "@drawable/" + filename;
                // Keys are the depth-3 element names, and a repeated name overwrites the earlier
                // drawable. A background entry also fills slot 22.
                dockBarMap.put(currentTag, fullname);
                if ("background".equals(currentTag)) {
                    drawableNames[22] = fullname;
                }
            }
            break;
        case 5: // navigation
            if (depth != 3) {
                return;
            }
            filename = new String(ch, start, length);
            if (hasDrawable(filename)) {
                String fullname = "@drawable/" + filename;
                navigationMap.put(currentTag, fullname);
            }
            break;
        case 6: // folder
            if (depth != 3) {
                return;
            }
            filename = new String(ch, start, length);
            if (hasDrawable(filename)) {
                String fullname = "@drawable/" + filename;
                // Only the background entry is used, and it is written into slot 3.
                if ("background".equals(currentTag)) {
                    drawableNames[3] = fullname;
                }
            }
            break;
        case 7:
            // 标签配置
            if (depth != 3) {
                return;
            }
            if ("dock_invert".equals(currentTag)) {
                filename = new String(ch, start, length);
                // The text is not trimmed: only the exact text "0" sets dockInvertDisabled to
                // true, and any other text sets it to false.
                config.dockInvertDisabled = "0".equals(filename);
            } else if ("Eicon_label_shade".equals(currentTag)) {
            } else if ("author".equals(currentTag)) {
                config.author = new String(ch, start, length).trim();
            } else if ("label_color".equals(currentTag)) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A bad value
                // throws IllegalArgumentException out of the handler, and a bad label_size throws
                // NumberFormatException the same way.
                config.labelColor = android.graphics.Color.parseColor(new String(ch, start, length).trim());
            } else if ("label_size".equals(currentTag)) {
                config.labelSize = Float.parseFloat(new String(ch, start, length).trim());
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void endDocument() {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // currentTag is reset on every end tag.
        depth--;
        currentTag = null;
    }

    @Override
    public void startDocument() {
        depth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        // Depth is incremented first, so the root element is seen at depth 1.
        depth++;
        if (depth == 1) {
            if (!"qqlauncher".equals(localName)) {
            }

        } else if (depth == 2) {
            if ("app_icon".equals(localName)) {
                section = 0;
            } else if ("wallpaper".equals(localName)) {
                section = 1;
            } else if ("icon_bg".equals(localName)) {
                section = 2;
            } else if ("icon_shade".equals(localName)) {
                section = 3;
            } else if ("dockbar".equals(localName)) {
                section = 4;
            } else if ("navigation".equals(localName)) {
                section = 5;
            } else if ("folder".equals(localName)) {
                section = 6;
            } else if ("config".equals(localName)) {
                section = 7;
            } else {
                Log.e(ThemeConstants.TAG, "NOT support Element = " + localName);
                section = -1;
            }

        } else {

            switch (section) {
            case 0: // app_icon
                // Attributes are read at the start tag because characters receives only the text.
                // An element that is not an item clears them, so its text is not recorded.
                if (depth == 3) {
                    if ("item".equals(localName)) {
                        itemPackage = attributes.getValue("package");
                        itemActivity = attributes.getValue("activity");
                    } else {
                        itemPackage = null;
                        itemActivity = null;
                    }
                }
                break;
            case 1: // wallpaper
                if (depth == 3 && "item".equals(localName)) {
                }
                break;
            default:
                break;
            }
        }
        currentTag = localName;
    }

}
