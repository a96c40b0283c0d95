/*
 * Holds one notice as plain string fields, each with a getter and setter. Nothing is parsed or
 * checked, so every field keeps whatever text the caller set, null included.
 */
package cn.belrotor.launcher2.hub;

/**
 * One notice of the notes table.
 */
public class NoticeItem {
    private String id;
    private String locale;
    private String packName;
    private String title;
    private String description;
    /**
     * DetailClickListener opens this in a view intent. Null means the Detail button only closes
     * the popup.
     */
    private String detailsUrl;
    /**
     * Kept as text; no date format is checked or parsed here.
     */
    private String updateTime;
    private String iconUrl;
    /**
     * Kept as a string, not a boolean, and its values are not checked.
     */
    private String readFlag;
    private String iconPath;
    /**
     * Free text with no fixed set of values in this class.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
