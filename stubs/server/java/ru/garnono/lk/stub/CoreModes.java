/* Part of the provider-API stand-in (see ApiStub): login and the main screen's replies. */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class CoreModes {
    static void register(ApiStub stub) {
        stub.handlers.put("login", CoreModes::login);
        stub.handlers.put("get_abonent_all", (s, q) -> core(s).get("profile"));
        stub.handlers.put("get_my_accounts", (s, q) -> s.account.get("accounts"));
        stub.handlers.put("credit_info", (s, q) -> core(s).get("credit_info"));
        stub.handlers.put("logout", (s, q) -> {
            s.token = null;
            return new JsonObject();
        });
    }

    /** The "core" section: the profile (get_abonent_all) and the promised-payment state (credit_info). */
    static JsonObject core(ApiStub stub) {
        return stub.account.getAsJsonObject("core");
    }

    /** The profile (get_abonent_all), for the other areas to read and change. */
    static JsonObject profile(ApiStub stub) {
        return core(stub).getAsJsonObject("profile");
    }

    /** The profile's services by svc_id, for the other areas to read and change. */
    static JsonObject services(ApiStub stub) {
        return profile(stub).getAsJsonObject("services");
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
