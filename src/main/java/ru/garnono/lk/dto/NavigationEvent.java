package ru.garnono.lk.dto;

/**
 * Navigation inside the antivirus screen; type tells which of the other fields are set.
 */
public class NavigationEvent {
    public String type;
    public String serviceId;
    public String name;
    public String price;
    public PackageListResponse result;

    public NavigationEvent(String type) {
        this.type = type;
    }

    public NavigationEvent(String type, String serviceId, String name, String price) {
        this.type = type;
        this.serviceId = serviceId;
        this.name = name;
        this.price = price;
    }

    public NavigationEvent(String type, PackageListResponse result) {
        this.type = type;
        this.result = result;
    }
}
