/* Part of the provider-API stand-in (see ApiStub): the replies for money. */
package ru.garnono.lk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import okio.ByteString;

import ru.garnono.lk.model.ApiUrls;

import static ru.garnono.lk.stub.ApiStub.obj;

class MoneyModes {
    static void register(ApiStub stub) {
        stub.handlers.put("create", MoneyModes::create);
        stub.handlers.put("card_code", MoneyModes::cardCode);
        stub.handlers.put("credit", MoneyModes::credit);
        stub.handlers.put("share", MoneyModes::share);
        stub.handlers.put("total_charges", (s, q) -> obj("charges", money(s).get("charges")));
        stub.handlers.put("guess_fees", (s, q) -> obj("summ", money(s).get("guess_fees")));
        stub.handlers.put("payments_month", MoneyModes::paymentsMonth);
        stub.handlers.put("writeoffs_month", (s, q) -> money(s).get("write_offs"));
    }

    static JsonObject money(ApiStub s) {
        return s.account.getAsJsonObject("money");
    }

    static JsonObject error(String text) {
        return obj("done", 0, "error", text);
    }

    /** Adds the amount to the balance of the profile (negative to take it off). */
    static void addCash(ApiStub s, BigDecimal amount) {
        CoreModes.profile(s).addProperty("cash", new BigDecimal(CoreModes.profile(s).get("cash").getAsString()).add(amount).toPlainString());
    }

    /** The order for a bank-card payment: the account must be the user's, the sign the app's md5. */
    static JsonElement create(ApiStub s, Map<String, String> q) {
        String acc = q.get("order_id");
        boolean known = false;
        for (JsonElement a : s.account.getAsJsonArray("accounts")) {
            known |= a.getAsJsonObject().get("account").getAsString().equals(acc);
        }
        if (!known || !ByteString.encodeUtf8(acc + q.get("amount") + "PAYMENT_SIGN_SALT").md5().hex().equals(q.get("sign"))) {
            return obj("success", false);
        }
        String id = "ORD" + s.requests.size();
        return obj("success", true, "order_id", id, "order_url", ApiUrls.payUrl + "order/" + id);
    }

    /** A payment card is paid once: its amount goes to the balance and into the month's top-ups. */
    static JsonElement cardCode(ApiStub s, Map<String, String> q) {
        JsonArray cards = money(s).getAsJsonArray("cards");
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("code").getAsString().equals(q.get("code"))
                    && card.get("password").getAsString().equals(q.get("password"))) {
                cards.remove(e);
                addCash(s, card.get("amount").getAsBigDecimal());
                money(s).getAsJsonArray("payments").add(obj("amount", card.get("amount"), "text", "Пополнение картой оплаты",
                        "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return obj("done", 1);
            }
        }
        return error("wrong code or password");
    }

    /** The promised payment: once per period, for at most max_trust_period days; credit_info then says "used". */
    static JsonElement credit(ApiStub s, Map<String, String> q) {
        JsonObject trust = CoreModes.core(s).getAsJsonObject("credit_info");
        int days = Integer.parseInt(q.get("days"));
        if (trust.get("enable").getAsInt() != 1) {
            return error("Обещанный платёж уже подключён");
        }
        if (days < 1 || days > trust.get("max_trust_period").getAsInt()) {
            return error("Недопустимый срок отсрочки");
        }
        trust.addProperty("enable", 0);
        trust.addProperty("reason", "used");
        CoreModes.profile(s).addProperty("postpone_date",
                LocalDate.parse(CoreModes.profile(s).get("current_date").getAsString()).plusDays(days - 1).toString());
        addCash(s, money(s).get("credit_amount").getAsBigDecimal());
        return obj("done", 1);
    }

    /** A transfer to one of the contracts the stand-in knows: taken off the balance, shown as a write-off. */
    static JsonElement share(ApiStub s, Map<String, String> q) {
        String target = q.get("target");
        if (!money(s).getAsJsonArray("contracts").contains(new JsonPrimitive(target))) {
            return error("Договор " + target + " не найден");
        }
        addCash(s, new BigDecimal(q.get("summ")).negate());
        money(s).getAsJsonArray("write_offs").add(obj("event_name", "Перевод на договор " + target, "summ", q.get("summ")));
        return obj("done", 1);
    }

    /** The top-ups held, their "YYYY-MM" dates put in the month asked for. */
    static JsonElement paymentsMonth(ApiStub s, Map<String, String> q) {
        String month = String.format("%s-%02d", q.get("year"), Integer.parseInt(q.get("month")));
        JsonArray out = new JsonArray();
        for (JsonElement e : money(s).getAsJsonArray("payments")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("date", p.get("date").getAsString().replace("YYYY-MM", month));
            out.add(p);
        }
        return out;
    }
}
