/*
 * Registration step that asks for a phone and calls reg_sms with the contract number. The reply
 * leads to the code step, the already-registered flow or an error dialog.
 */
package ru.garnono.lk.auth;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.dto.IdName;
import ru.garnono.lk.dto.SmsRegResponse;

/** Asks for the SMS with the password for the contract; an already registered contract goes to RegRestoreFragment. */
public class PhoneRegistrationFragment extends AuthStepFragment {

    public String contractNumber;
    /**
     * Empty for a first registration; RegRestoreFragment sets it to "1" in setup, before any
     * submit can read it.
     */
    String reset = "";

    @Override
    void setup() {
        titleView.setText("Регистрация");
        textView.setText("Договор № " + contractNumber + ". Укажите номер телефона: на него придёт пароль для входа");
        show(phoneEdit);
    }

    @Override
    void submit() {
        if (!filled(phoneEdit)) {
            return;
        }
        api.requestSMSForReg("reg_sms", text(phoneEdit), reset, contractNumber, null).enqueue(new Reply<SmsRegResponse>() {
            @Override
            void onReply(SmsRegResponse answer) {
                // sent is boxed; a null sent or any value other than 1 falls through to the error
                // checks.
                if (answer.getSent() != null && answer.getSent() == 1) {
                    // Code 2 carries the phone, read from the field again when the reply arrives.
                    EventBus.getDefault().post(new IdName(2, text(phoneEdit)));
                } else if ("registered".equals(answer.getError())) {
                    // Code 4 carries the contract number rather than the phone.
                    EventBus.getDefault().post(new IdName(4, contractNumber));
                } else if ("no account".equals(answer.getError())) {
                    showDialog("Договор с таким номером не найден", false);
                } else {
                    showDialog("Не удалось отправить SMS. Повторите попытку позже", false);
                }
            }
        });
    }
}
