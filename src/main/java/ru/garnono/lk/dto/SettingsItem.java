/*
 * Immutable settings row holding an int type, a key, a title and an icon name, all fixed once by
 * the constructor.
 */
package ru.garnono.lk.dto;

public class SettingsItem {
    private int type;
    private String key;
    private String title;
    private String iconName;

    public SettingsItem(int type, String key, String title, String iconName) {
        this.type = type;
        this.key = key;
        this.title = title;
        this.iconName = iconName;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }
}
