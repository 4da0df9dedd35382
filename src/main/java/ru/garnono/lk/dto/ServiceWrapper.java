/*
 * Mutable holder around a single ServiceDetails, set by its constructor.
 */
package ru.garnono.lk.dto;

public class ServiceWrapper {
    public ServiceDetails service;

    public ServiceWrapper(ServiceDetails service) {
        this.service = service;
    }
}
