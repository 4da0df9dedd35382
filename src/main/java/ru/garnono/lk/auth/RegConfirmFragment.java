/*
 * Final registration step. It sends the SMS code and login to reg_access and lets confirmed show
 * the result, closing the activity on success.
 */
package ru.garnono.lk.auth;

import ru.garnono.lk.dto.DoneErrorStatus;

/** Last registration step: the password from the SMS opens the access. */
public class RegConfirmFragment extends AuthStepFragment {

    /**
     * The creator must set this before the view is built; it is passed as the login argument of
     * regLkAccess.
     */
    public String login;

    @Override
    void setup() {
        titleView.setText("Регистрация");
        textView.setText("Введите пароль из SMS");
        show(codeEdit);
    }

    @Override
    void submit() {
        if (!filled(codeEdit)) {
            return;
        }
        api.regLkAccess("reg_access", text(codeEdit), login, null).enqueue(new Reply<DoneErrorStatus>() {
            @Override
            void onReply(DoneErrorStatus answer) {
                confirmed(answer.getDone(), answer.getError(),
                        "Доступ в личный кабинет открыт. Войдите по номеру телефона и паролю из SMS",
                        "Не удалось зарегистрировать доступ");
            }
        });
    }
}
