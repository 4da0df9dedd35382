/* Part of the provider-API stand-in (see ApiStub): the replies for SMS informing, antivirus and callback. */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static ru.garnono.lk.stub.ApiStub.obj;

class SupportModes {
    static void register(ApiStub stub) {
        stub.handlers.put("request_sms_inform", SupportModes::requestSms);
        stub.handlers.put("add_sms_inform", SupportModes::addSms);
        stub.handlers.put("get_drweb_tariff_list", (s, q) -> support(s).get("drweb_tariffs"));
        stub.handlers.put("add_drweb", SupportModes::addDrWeb);
        stub.handlers.put("place_order", SupportModes::placeOrder);
        stub.handlers.put("cancel_order", SupportModes::cancelOrder);
    }

    /** The "support" section: the SMS code, the Dr.Web offers and packages, the ordered calls. */
    static JsonObject support(ApiStub stub) {
        return stub.account.getAsJsonObject("support");
    }

    /** Adds a service to the profile under a fresh svc_id, so the next get_abonent_all shows it. */
    static void addService(ApiStub stub, JsonObject service) {
        JsonObject services = CoreModes.services(stub);
        String id = String.valueOf(9000 + services.size());
        service.addProperty("svc_id", id);
        services.add(id, service);
    }

    static JsonElement requestSms(ApiStub stub, Map<String, String> q) {
        String phone = q.get("phone");
        if (phone == null || phone.replaceAll("\\D", "").isEmpty()) {
            return obj("sent", 0, "error", "no phone specified");
        }
        support(stub).addProperty("sms_phone", phone);
        CoreModes.profile(stub).addProperty("sms_inform_req", "1");
        return obj("sent", 1);
    }

    static JsonElement addSms(ApiStub stub, Map<String, String> q) {
        if (!support(stub).has("sms_phone")) {
            return obj("done", 0, "error", "unrequested");
        }
        if (!support(stub).get("sms_code").getAsString().equals(q.get("password"))) {
            return obj("done", 0, "error", "wrong password");
        }
        addService(stub, obj("web_info", "SMSinfo", "content", support(stub).remove("sms_phone").getAsString(),
                "svc_type_name", "SMS-информирование"));
        CoreModes.profile(stub).addProperty("sms_inform_req", "0");
        return obj("done", 1);
    }

    static JsonElement addDrWeb(ApiStub stub, Map<String, String> q) {
        for (JsonElement e : support(stub).getAsJsonArray("drweb_tariffs")) {
            JsonObject offer = e.getAsJsonObject();
            if (offer.get("id").getAsString().equals(q.get("tariff_id"))) {
                addService(stub, obj("web_info", "antivirus", "svc_type_name", "Антивирус", "tariff",
                        obj("id", offer.get("id"), "name", offer.get("title"), "price", offer.get("price"),
                                "address", offer.get("title"))));
                return obj("password", UUID.randomUUID().toString().substring(0, 8).toUpperCase(),
                        "packages", support(stub).get("drweb_packages"));
            }
        }
        return obj("error", "failed");
    }

    static JsonElement placeOrder(ApiStub stub, Map<String, String> q) {
        String phone = q.get("phone") == null ? "" : q.get("phone").replaceAll("\\D", "");
        if (phone.isEmpty()) {
            return obj("result", false);
        }
        JsonObject calls = support(stub).getAsJsonObject("callbacks");
        int id = calls.size() + 1;
        JsonObject credentials = obj("name", q.get("name"), "phone", q.get("phone"), "id", id,
                "timestamp", (int) (System.currentTimeMillis() / 1000),
                "secret", UUID.randomUUID().toString(), "hash", UUID.randomUUID().toString());
        calls.add(String.valueOf(id), credentials);
        return obj("result", true, "credentials", credentials);
    }

    static JsonElement cancelOrder(ApiStub stub, Map<String, String> q) {
        JsonObject call = support(stub).getAsJsonObject("callbacks").getAsJsonObject(String.valueOf(q.get("id")));
        if (call == null || call.has("cancelled") || !call.get("secret").getAsString().equals(q.get("secret"))
                || !call.get("hash").getAsString().equals(q.get("hash"))) {
            return obj("result", false);
        }
        call.addProperty("cancelled", true);
        return obj("result", true);
    }
}
