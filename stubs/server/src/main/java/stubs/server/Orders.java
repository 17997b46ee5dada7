// Stand-in backend: orders and prices. An order is recorded but never paid here (no payment service), so paid checks stay shut.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Orders extends Api {
    Orders(StubServer s) {
        super(s);
        s.on("/SOrder/GetOrderPrice/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject b = db.first("books", "BookCode", r.get("bookcode"));
            if (b == null) return err("2011", "图书不存在");
            return ok(payInfo(db, u, b));
        });
        s.on("/SOrder/SaveOrder/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            JsonObject o = new JsonObject();
            o.addProperty("OrderCode", db.newCode("orders", "OrderCode", "O"));
            o.addProperty("UserCode", s(u, "UserCode"));
            o.addProperty("BookCode", r.get("payfor"));
            o.addProperty("Cost", r.get("cost"));
            o.addProperty("PayChannel", r.get("paychannel"));
            o.addProperty("Paid", "0");
            o.addProperty("OrderDate", now());
            db.add("orders", o);
            return err("3001", "支付服务不可用，订单 " + s(o, "OrderCode") + " 未支付");
        });
        s.on("/SOrder/GetUserData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : db.where("orders", x -> s(u, "UserCode").equals(s(x, "UserCode")) && "1".equals(s(x, "Paid")))) {
                JsonObject b = db.first("books", "BookCode", s(o, "BookCode"));
                if (b != null) rows.add(b);
            }
            return ok(rows);
        });
    }

    /** PayInfo of a book for a user: no coupons, no balance, so the pay price is the price. */
    static JsonObject payInfo(Store db, JsonObject u, JsonObject b) {
        JsonObject p = new JsonObject();
        p.addProperty("UserCode", s(u, "UserCode"));
        p.addProperty("BookCode", s(b, "BookCode"));
        p.addProperty("BookName", s(b, "BookName"));
        p.addProperty("BookTitle", s(b, "TitleText"));
        p.addProperty("Picture", s(b, "Picture"));
        p.addProperty("Price", s(b, "Price"));
        p.addProperty("DiscountPrice", "0");
        p.addProperty("CouponValue", "0");
        p.addProperty("PayPrice", s(b, "Price"));
        p.addProperty("UserBalance", String.valueOf(u.has("Balance") ? u.get("Balance").getAsDouble() : 0));
        p.addProperty("UserCouponID", "");
        p.addProperty("CouponID", "");
        return p;
    }
}
