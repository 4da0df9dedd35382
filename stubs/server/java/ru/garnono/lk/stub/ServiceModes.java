/* Part of the provider-API stand-in (see ApiStub): the replies for my services and turbo. */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Turbo Drive (price; suspended=true on the connection and a turbo service added to the profile)
 * and disconnecting a service, on CoreModes.services. The turbo service's template is account.json
 * "services". Turbo Day is DeviceModes' holiday_activate.
 */
class ServiceModes {
    static void register(ApiStub stub) {
        stub.handlers.put("get_turbo_price", (s, q) -> connection(s, q) == null ? ApiStub.obj("error", "wrong svc")
                : ApiStub.obj("price", turbo(s).getAsJsonObject("tariff").get("price")));
        stub.handlers.put("add_turbo", ServiceModes::addTurbo);
        stub.handlers.put("close_svc", ServiceModes::close);
    }

    static JsonObject turbo(ApiStub stub) {
        return stub.account.getAsJsonObject("services").getAsJsonObject("turbo_service");
    }

    /** The internet connection named by parent_svc_id, or null. */
    static JsonObject connection(ApiStub stub, Map<String, String> q) {
        JsonElement c = CoreModes.services(stub).get(q.get("parent_svc_id"));
        return c != null && c.getAsJsonObject().get("web_info").getAsString().startsWith("inet ") ? c.getAsJsonObject() : null;
    }

    /** Turns the turbo on (done 0 with an error for an unknown connection or one that has it). */
    static JsonElement addTurbo(ApiStub stub, Map<String, String> q) {
        JsonObject connection = connection(stub, q);
        if (connection == null) return ApiStub.obj("done", 0, "error", "wrong svc");
        if (connection.has("suspended") && connection.get("suspended").getAsBoolean()) return ApiStub.obj("done", 0, "error", "already active");
        connection.addProperty("suspended", true);
        JsonObject service = turbo(stub).deepCopy();
        String id = "turbo" + q.get("parent_svc_id");
        service.addProperty("svc_id", id);
        service.addProperty("parent_svc_id", q.get("parent_svc_id"));
        service.addProperty("svc_type_descr", "На подключении «" + connection.getAsJsonObject("tariff").get("name").getAsString() + "»");
        service.add("date_begin", CoreModes.profile(stub).get("current_date"));
        CoreModes.services(stub).add(id, service);
        return ApiStub.obj("done", 1);
    }

    /** Removes the service; closing a turbo service turns the turbo off on its connection. */
    static JsonElement close(ApiStub stub, Map<String, String> q) {
        JsonElement closed = CoreModes.services(stub).remove(q.get("svc_id"));
        if (closed == null) return ApiStub.obj("done", 0);
        JsonElement parent = closed.getAsJsonObject().has("parent_svc_id")
                ? CoreModes.services(stub).get(closed.getAsJsonObject().get("parent_svc_id").getAsString()) : null;
        if (parent != null) parent.getAsJsonObject().addProperty("suspended", false);
        return ApiStub.obj("done", 1);
    }
}
