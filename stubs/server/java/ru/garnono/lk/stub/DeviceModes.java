/* Part of the provider-API stand-in (see ApiStub): the replies for connection points and tariffs. */
package ru.garnono.lk.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The tariff lists of account.json "devices" (tariffs and extras by svc_id, in the shapes the blades
 * parse) and the orders, applied to the profile's services (CoreModes.services).
 */
class DeviceModes {
    /**
     * Each mode named by the app maps to a handler. The tariff lists are keyed by svc_id, but the
     * extras, holiday and traffic-filter modes name the connection by parent_svc_id. Holiday and
     * the filter only set a boolean on that service's entry.
     */
    static void register(ApiStub stub) {
        stub.handlers.put("tariff_list_tomorrow", (s, q) -> list(s, "tariffs", q.get("svc_id")));
        stub.handlers.put("iptv_get_extra_tariffs", (s, q) -> list(s, "extras", q.get("parent_svc_id")));
        stub.handlers.put("tariff_change", DeviceModes::change);
        stub.handlers.put("tariff_change_undo", DeviceModes::undo);
        stub.handlers.put("iptv_add_extra", DeviceModes::addExtra);
        stub.handlers.put("iptv_close_extra", DeviceModes::closeExtras);
        stub.handlers.put("holiday_activate", (s, q) -> set(s, q.get("parent_svc_id"), "frozen", true));
        stub.handlers.put("traffic_filter_on", (s, q) -> set(s, q.get("parent_svc_id"), "traffic_filter", true));
        stub.handlers.put("traffic_filter_off", (s, q) -> set(s, q.get("parent_svc_id"), "traffic_filter", false));
    }

    /**
     * The lists under devices are keyed by service id. An unknown id gives an empty object, in
     * which find matches nothing, so the orders built on it answer done 0.
     */
    static JsonObject list(ApiStub stub, String kind, String svcId) {
        JsonObject lists = stub.account.getAsJsonObject("devices").getAsJsonObject(kind);
        return lists.has(svcId) ? lists.getAsJsonObject(svcId) : new JsonObject();
    }

    /** The tariff with this id anywhere in a list (flat or tree), or null. */
    static JsonObject find(JsonObject list, String id) {
        // The search is depth first. It tests this object's own id, then recurses into each object
        // value in insertion order; array values are skipped. Example: finding "5" in
        // {"g":{"id":"7","t":{"id":"5"}}} returns the inner object. A null id never matches.
        if (id != null && list.has("id") && id.equals(list.get("id").getAsString())) return list;
        for (Map.Entry<String, JsonElement> e : list.entrySet()) {
            JsonObject found = e.getValue().isJsonObject() ? find(e.getValue().getAsJsonObject(), id) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * This is null for a null id or one the profile's services lack, which callers turn into done
     * 0.
     */
    static JsonObject service(ApiStub stub, String svcId) {
        JsonObject services = CoreModes.services(stub);
        return svcId != null && services.has(svcId) ? services.getAsJsonObject(svcId) : null;
    }

    /**
     * The flag is written on the live profile entry, so later get_abonent_all replies show it.
     */
    static JsonElement set(ApiStub stub, String svcId, String key, boolean value) {
        JsonObject service = service(stub, svcId);
        if (service == null) return ApiStub.obj("done", 0, "error", "no service");
        service.addProperty(key, value);
        return ApiStub.obj("done", 1);
    }

    /**
     * The order needs both the service and a tariff from that service's own list. The copy keeps
     * later edits of the planned tariff from reaching the list. Example: date_from=D stores
     * tariff_to "D 00:00:00".
     */
    static JsonElement change(ApiStub stub, Map<String, String> q) {
        JsonObject service = service(stub, q.get("svc_id"));
        JsonObject tariff = find(list(stub, "tariffs", q.get("svc_id")), q.get("tariff_id"));
        if (service == null || tariff == null) return ApiStub.obj("done", 0);
        service.add("next_tariff", tariff.deepCopy());
        service.addProperty("tariff_to", q.get("date_from") + " 00:00:00");
        return ApiStub.obj("done", 1);
    }

    /** undo="" asks whether a planned change can be cancelled (state), undo=1 cancels it (done). */
    static JsonElement undo(ApiStub stub, Map<String, String> q) {
        // Only undo=1 on a planned change clears next_tariff and tariff_to. Any other undo value
        // just reports state: planned gives state 1, done 0.
        JsonObject service = service(stub, q.get("svc_id"));
        boolean planned = service != null && service.has("next_tariff");
        if (planned && "1".equals(q.get("undo"))) {
            service.remove("next_tariff");
            service.remove("tariff_to");
            return ApiStub.obj("state", 1, "done", 1);
        }
        return ApiStub.obj("state", planned ? 1 : 0, "done", 0);
    }

    /**
     * The new service's key is "x" plus the tariff id, so tariff 42 becomes "x42"; ordering it
     * again replaces that entry. Its paid_to is empty, so closeExtras removes it at once. It takes
     * billing and address from the parent, which must have both.
     */
    static JsonElement addExtra(ApiStub stub, Map<String, String> q) {
        JsonObject parent = service(stub, q.get("parent_svc_id"));
        JsonObject tariff = find(list(stub, "extras", q.get("parent_svc_id")), q.get("tariff_id"));
        if (parent == null || tariff == null) return ApiStub.obj("done", 0);
        String svcId = "x" + tariff.get("id").getAsString();
        JsonObject extra = ApiStub.obj("svc_id", svcId, "web_info", "iptv_extra", "billing", parent.get("billing").getAsString(),
                "addr_as_text", parent.get("addr_as_text").getAsString(), "paid_to", "", "tariff", tariff.deepCopy(),
                "date_begin", CoreModes.profile(stub).get("current_date_time").getAsString());
        CoreModes.services(stub).add(svcId, extra);
        return ApiStub.obj("done", 1);
    }

    /** A package paid ahead stays until the paid date (date_end); any other is closed at once. */
    static JsonElement closeExtras(ApiStub stub, Map<String, String> q) {
        // Ids are handled in list order. The first one that is not an iptv_extra stops the loop
        // with done 0, while ids already handled stay closed. Example: "x1,x9" with x9 unknown
        // closes x1 and answers done 0. A missing paid_to counts as empty.
        for (String svcId : q.get("svc_id_list").split(",")) {
            JsonObject extra = service(stub, svcId);
            if (extra == null || !"iptv_extra".equals(extra.get("web_info").getAsString())) return ApiStub.obj("done", 0);
            String paidTo = extra.has("paid_to") ? extra.get("paid_to").getAsString() : "";
            if (paidTo.isEmpty()) CoreModes.services(stub).remove(svcId);
            else extra.addProperty("date_end", paidTo);
        }
        return ApiStub.obj("done", 1);
    }
}
