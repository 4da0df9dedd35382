/*
 * Bundles a text label with one of several payload shapes built from services and tariffs. Each
 * constructor fills a different subset of fields and leaves the rest at their defaults: null,
 * enabled false, or an empty items list.
 */
package ru.garnono.lk.request;

import java.util.ArrayList;

import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;

public class ApiRequest {
    public String text;
    public Integer index;
    public String svcId;

    public Tariff tariff;
    public Boolean enabled = false;
    public ArrayList<ServiceDetails> items = new ArrayList<>();
    public ServiceDetails item;


    public ApiRequest(String text, Tariff tariff, String svcId){
        this.text = text;
        this.tariff = tariff;
        this.svcId = svcId;
    }

    /**
     * Replaces the default empty list with the caller's list, so items is null if null is passed
     * in.
     */
    public ApiRequest(String text, ArrayList<ServiceDetails> items){
        this.text = text;
        this.items = items;
    }

    public ApiRequest(String text, ServiceDetails item, Boolean enabled){
        this.text = text;
        this.item = item;
        this.enabled = enabled;
    }

    public ApiRequest(String text, ServiceDetails item, Integer index){
        this.text = text;
        this.item = item;
        this.index = index;
    }
}
