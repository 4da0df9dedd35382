/*
 * Holds mutable global strings for API endpoints and request identity. pushToken and deviceId
 * start empty until App.onCreate fills them at startup.
 */
package ru.garnono.lk.model;

public class ApiUrls {
    public static String pushToken = "";
    public static String deviceId = "";
    public static String userAgent = "Android/lk.isp.example";
    public static String apiBaseUrl = "https://lkapi.isp.example/";
    public static String payUrl = "https://pay.isp.example/";
    public static String regUrl = "https://lkapi.isp.example/reg.pl/";
    public static String reverseCallUrl = "http://reversecall.isp.example/";
}
