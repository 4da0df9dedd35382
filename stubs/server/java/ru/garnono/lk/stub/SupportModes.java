/* Part of the provider-API stand-in (see ApiStub): the replies for SMS informing, antivirus and callback (issue 7). */
package ru.garnono.lk.stub;

class SupportModes {
    static void register(ApiStub stub) {
    }
}
