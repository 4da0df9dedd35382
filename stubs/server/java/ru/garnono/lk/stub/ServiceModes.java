/* Part of the provider-API stand-in (see ApiStub): the replies for my services and turbo (issue 6). */
package ru.garnono.lk.stub;

class ServiceModes {
    static void register(ApiStub stub) {
    }
}
