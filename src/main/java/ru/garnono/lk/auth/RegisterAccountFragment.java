/*
 * Reads the contract number and, without any request, posts it as IdName code 1 for the next step.
 */
package ru.garnono.lk.auth;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.dto.IdName;

/** First registration step: the contract number. */
public class RegisterAccountFragment extends AuthStepFragment {

    @Override
    void setup() {
        titleView.setText("Регистрация");
        textView.setText("Укажите номер договора, для которого нужен доступ в личный кабинет");
        show(accountEdit);
    }

    @Override
    void submit() {
        // No network call here; an empty field only brings up the dialog from filled.
        if (filled(accountEdit)) {
            EventBus.getDefault().post(new IdName(1, text(accountEdit)));
        }
    }
}
