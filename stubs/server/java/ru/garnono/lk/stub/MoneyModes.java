/* Part of the provider-API stand-in (see ApiStub): the replies for money (issue 4). */
package ru.garnono.lk.stub;

class MoneyModes {
    static void register(ApiStub stub) {
    }
}
