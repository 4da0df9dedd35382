/* Part of the provider-API stand-in (see ApiStub): the replies for connection points and tariffs (issue 5). */
package ru.garnono.lk.stub;

class DeviceModes {
    static void register(ApiStub stub) {
    }
}
