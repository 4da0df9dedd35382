/* Part of the provider-API stand-in (see ApiStub): the replies for profile, registration and recovery (issue 8). */
package ru.garnono.lk.stub;

class ProfileModes {
    static void register(ApiStub stub) {
    }
}
