/* Part of the provider-API stand-in (see ApiStub): the replies for profile, registration and recovery. */
package ru.garnono.lk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static ru.garnono.lk.stub.ApiStub.obj;

/**
 * The "profile" section holds the other sessions, whether the contract's access is registered and
 * the password the stand-in "sends" by SMS for registration and recovery (a test reads it there).
 */
class ProfileModes {
    static void register(ApiStub stub) {
        stub.handlers.put("set_username", ProfileModes::setUsername);
        stub.handlers.put("set_auth_passwd", ProfileModes::setPassword);
        stub.handlers.put("get_active_sessions", ProfileModes::sessions);
        stub.handlers.put("drop_other_sessions", ProfileModes::dropSessions);
        stub.handlers.put("reg_sms", ProfileModes::regSms);
        stub.handlers.put("reg_access", ProfileModes::regAccess);
        stub.handlers.put("restore_sms", ProfileModes::restoreSms);
        stub.handlers.put("restore_pass", ProfileModes::restorePass);
    }

    static JsonObject section(ApiStub stub) {
        return stub.account.getAsJsonObject("profile");
    }

    static JsonElement setUsername(ApiStub stub, Map<String, String> q) {
        CoreModes.profile(stub).addProperty("username", q.get("username"));
        return obj("done", 1);
    }

    static JsonElement setPassword(ApiStub stub, Map<String, String> q) {
        if (!stub.account.get("password").getAsString().equals(q.get("old_password"))) {
            return obj("done", 0, "error", "wrong password", "wrong", "old");
        }
        stub.account.addProperty("password", q.get("new_password"));
        return obj("done", 1);
    }

    /** This device's session first, then the others the section holds. */
    static JsonElement sessions(ApiStub stub, Map<String, String> q) {
        JsonArray list = new JsonArray();
        list.add(obj("user_agent", q.get("user_agent"), "ip", "127.0.0.1",
                "last_active", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        list.addAll(section(stub).getAsJsonArray("sessions"));
        return list;
    }

    static JsonElement dropSessions(ApiStub stub, Map<String, String> q) {
        section(stub).add("sessions", new JsonArray());
        return obj("done", 1);
    }

    static boolean knownAccount(ApiStub stub, String account) {
        for (JsonElement a : stub.account.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("account").getAsString().equals(account)) return true;
        }
        return false;
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    static boolean smsPassword(ApiStub stub, Map<String, String> q) {
        return section(stub).get("sms_password").getAsString().equals(q.get("password"));
    }

    /** Sends the SMS password for an unregistered contract, or with reset for a registered one. */
    static JsonElement regSms(ApiStub stub, Map<String, String> q) {
        if (!knownAccount(stub, q.get("account"))) return obj("sent", 0, "error", "no account");
        if (section(stub).get("registered").getAsBoolean() && !"1".equals(q.get("reset"))) {
            return obj("sent", 0, "error", "registered");
        }
        section(stub).addProperty("sms_phone", digits(q.get("phone")));
        return obj("sent", 1);
    }

    /** The SMS password opens the access: the phone it was sent to and that password log in. */
    static JsonElement regAccess(ApiStub stub, Map<String, String> q) {
        if (!knownAccount(stub, q.get("account"))) return obj("done", 0, "error", "no account");
        if (!section(stub).has("sms_phone") || !smsPassword(stub, q)) return obj("done", 0, "error", "wrong password");
        stub.account.add("phone", section(stub).remove("sms_phone"));
        stub.account.addProperty("password", q.get("password"));
        section(stub).addProperty("registered", true);
        return obj("done", 1);
    }

    static boolean ownPhone(ApiStub stub, Map<String, String> q) {
        return knownAccount(stub, q.get("account")) && digits(q.get("phone")).equals(stub.account.get("phone").getAsString());
    }

    static JsonElement restoreSms(ApiStub stub, Map<String, String> q) {
        return ownPhone(stub, q) ? obj("sent", 1) : obj("sent", 0, "error", "not found");
    }

    /** The SMS password becomes the account password. */
    static JsonElement restorePass(ApiStub stub, Map<String, String> q) {
        if (!ownPhone(stub, q)) return obj("done", 0, "error", "not found");
        if (!smsPassword(stub, q)) return obj("done", 0, "error", "wrong password");
        stub.account.addProperty("password", q.get("password"));
        return obj("done", 1);
    }
}
