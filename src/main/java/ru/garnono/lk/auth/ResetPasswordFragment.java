/*
 * Recovery step that sends the phone and contract to restore_sms. When sent is 1, it posts a
 * ResetEvent of type 1 carrying both values for the confirm step.
 */
package ru.garnono.lk.auth;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.dto.ResetEvent;
import ru.garnono.lk.dto.SentStatus;

/** First recovery step: the contract and its phone, to which the new password is sent. */
public class ResetPasswordFragment extends AuthStepFragment {

    @Override
    void setup() {
        titleView.setText("Восстановление пароля");
        textView.setText("Укажите номер договора и номер телефона, на который зарегистрирован доступ: на него придёт новый пароль");
        show(accountEdit, phoneEdit);
    }

    @Override
    void submit() {
        if (!filled(accountEdit, phoneEdit)) {
            return;
        }
        // Both texts are read again inside the callback, so anything changed while the request was
        // pending goes into the event.
        api.requestSMSForRestore("restore_sms", text(phoneEdit), text(accountEdit), null).enqueue(new Reply<SentStatus>() {
            @Override
            void onReply(SentStatus answer) {
                if (answer.getSent() != null && answer.getSent() == 1) {
                    EventBus.getDefault().post(new ResetEvent(1, text(accountEdit), text(phoneEdit)));
                } else if ("not found".equals(answer.getError())) {
                    showDialog("Договор с таким номером телефона не найден", false);
                } else {
                    showDialog("Не удалось отправить SMS. Повторите попытку позже", false);
                }
            }
        });
    }
}
