package ru.garnono.lk.dto;

/**
 * A row of the antivirus feature table: whether the premium and the classic licence have it.
 */
public class MenuItem3 {
    private String title;
    private boolean premium;
    private boolean classic;

    public MenuItem3(String title, boolean premium, boolean classic) {
        this.title = title;
        this.premium = premium;
        this.classic = classic;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isClassic() {
        return classic;
    }
}
