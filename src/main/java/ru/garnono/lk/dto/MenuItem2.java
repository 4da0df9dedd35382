/*
 * Immutable menu row that pairs an int action code with a key, a title and an icon name, all fixed
 * by the constructor.
 */
package ru.garnono.lk.dto;

public class MenuItem2 {
    private int action;
    private String key;
    private String title;
    private String iconName;

    public MenuItem2(int action, String key, String title, String iconName) {
        this.action = action;
        this.key = key;
        this.title = title;
        this.iconName = iconName;
    }

    public int getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }
}
