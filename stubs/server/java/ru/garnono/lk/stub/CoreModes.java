/* Part of the provider-API stand-in (see ApiStub): login and the main screen's replies. */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;

import java.util.Map;

class CoreModes {
    static void register(ApiStub stub) {
        stub.handlers.put("login", CoreModes::login);
    }

    static JsonElement login(ApiStub stub, Map<String, String> q) {
        String phone = q.get("phone") == null ? "" : q.get("phone").replaceAll("\\D", "");
        if (!phone.equals(stub.account.get("phone").getAsString())
                || !stub.account.get("password").getAsString().equals(q.get("password"))) {
            return ApiStub.obj("auth", 0);
        }
        return ApiStub.obj("auth", 1, "auth_token", stub.issueToken(), "accounts", stub.account.get("accounts"));
    }
}
