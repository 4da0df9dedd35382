package ru.garnono.lk.request;

import java.util.ArrayList;

import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.Tariff;

public class ApiRequest {
    public String text;
    public Integer count;
    public String label;

    public Tariff category;
    public Boolean enabled = false;
    public ArrayList<ServiceDetails> items = new ArrayList<>();
    public ServiceDetails item;


    public ApiRequest(String text, Tariff category, String label){
        this.text = text;
        this.category = category;
        this.label = label;
    }

    public ApiRequest(String text, ArrayList<ServiceDetails> items){
        this.text = text;
        this.items = items;
    }

    public ApiRequest(String text, ServiceDetails item, Boolean enabled){
        this.text = text;
        this.item = item;
        this.enabled = enabled;
    }

    public ApiRequest(String text, ServiceDetails item, Integer count){
        this.text = text;
        this.item = item;
        this.count = count;
    }
}
