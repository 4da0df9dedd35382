/*
 * Final recovery step. It sends the SMS code, phone and account number to restore_pass and passes
 * the reply to confirmed, which closes the activity when done is 1.
 */
package ru.garnono.lk.auth;

import ru.garnono.lk.dto.DoneResponse;

/** Last recovery step: the password from the SMS becomes the account password. */
public class ForgotConfirmFragment extends AuthStepFragment {

    /**
     * Whoever creates the fragment must assign both fields before its view is built, because setup
     * shows phone in the text and submit sends both.
     */
    public String accountNumber;
    public String phone;

    @Override
    void setup() {
        titleView.setText("Восстановление пароля");
        textView.setText("Введите пароль из SMS, отправленного на номер " + phone);
        show(codeEdit);
    }

    @Override
    void submit() {
        if (!filled(codeEdit)) {
            return;
        }
        api.restoreUserPass("restore_pass", text(codeEdit), phone, accountNumber, null).enqueue(new Reply<DoneResponse>() {
            @Override
            void onReply(DoneResponse answer) {
                confirmed(answer.getDone(), answer.getError(),
                        "Пароль восстановлен. Войдите по номеру телефона и паролю из SMS",
                        "Не удалось восстановить пароль");
            }
        });
    }
}
