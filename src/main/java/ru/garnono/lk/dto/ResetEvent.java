/*
 * EventBus event holding a type code, contract and phone; ResetPasswordFragment posts it with type
 * 1.
 */
package ru.garnono.lk.dto;

public class ResetEvent {
    public int type;
    public String accountNumber;
    public String phone;

    public ResetEvent(int type, String accountNumber, String phone) {
        this.type = type;
        this.accountNumber = accountNumber;
        this.phone = phone;
    }
}
