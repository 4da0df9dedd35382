package ru.garnono.lk.auth;

/** The contract already has access: the same request with reset sends a new password. */
public class RegRestoreFragment extends PhoneRegistrationFragment {

    public String login;

    @Override
    void setup() {
        contractNumber = login;
        reset = "1";
        super.setup();
        textView.setText("Для договора № " + login + " доступ уже зарегистрирован. Укажите номер телефона: на него придёт новый пароль");
    }
}
