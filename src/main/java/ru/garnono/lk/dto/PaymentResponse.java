/*
 * Reply to a payment order with a success flag, an order id and an order URL; success is a
 * primitive, so a missing key reads as false.
 */
package ru.garnono.lk.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class PaymentResponse {

    @Expose
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    @Expose
    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    @Expose
    @SerializedName("order_url")
    private String orderUrl;

    public String getOrderUrl() {
        return orderUrl;
    }
}
