package ru.garnono.lk.dto;

/**
 * A row of a tariff's detail list: its title, price text and an optional type ("holiday", "kids").
 */
public class TariffItem {
    private String title;
    private String price;
    private String type;

    public TariffItem(String title, String price, String type) {
        this.title = title;
        this.price = price;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceText() {
        return price;
    }

    public String getType() {
        return type;
    }
}
