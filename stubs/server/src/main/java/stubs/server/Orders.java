// Stand-in backend: orders and prices. Orders are recorded; one to pay is never paid here (no payment service), so paid
// checks stay shut; only a zero price completes.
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
        s.on("/SOrder/SaveOrder/", r -> saveOrder(r, r.get("bookcode").isEmpty() ? r.get("payfor") : r.get("bookcode"), r.get("paychannel")));
        s.on("/SOrder/GetUserData/", r -> {
            JsonObject u = user(r);
            if (u == null) return notLoggedIn();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : db.where("orders", x -> s(u, "UserCode").equals(s(x, "UserCode")) && "1".equals(s(x, "Paid")))) {
                JsonObject b = db.first("books", "BookCode", s(o, "BookCode"));
                if (b == null) continue;
                // one row serves both readers: my books (the book's fields) and my orders (the order's)
                JsonObject row = b.deepCopy();
                row.addProperty("OCode", s(o, "OrderCode"));
                row.addProperty("OPrice", s(o, "Cost"));
                row.addProperty("OState", "1");
                row.addProperty("ODate", s(o, "OrderDate"));
                row.addProperty("BookPrice", s(b, "Price"));
                rows.add(row);
            }
            return ok(table(rows));
        });
    }

    /** Channel 1 (Alipay) and 2 (WeChat) get the order to pay, which the payment stand-ins never complete; channel 4
     *  (nothing to pay) is taken only when the price is 0. */
    JsonObject saveOrder(Req r, String bookCode, String channel) {
        JsonObject u = user(r);
        if (u == null) return notLoggedIn();
        JsonObject b = db.first("books", "BookCode", bookCode);
        if (b == null) b = db.first("wordpackages", "BookCode", bookCode);
        if (b == null) return err("2011", "图书不存在");
        double price = d(s(b, "Price"));
        if ("4".equals(channel) && price > 0) return err("3003", "该图书需支付 " + s(b, "Price") + " 元");
        if (!channel.equals("1") && !channel.equals("2") && !channel.equals("4")) return err("1002", "请选择支付方式");
        JsonObject o = new JsonObject();
        o.addProperty("OrderCode", db.newCode("orders", "OrderCode", "O"));
        o.addProperty("UserCode", s(u, "UserCode"));
        o.addProperty("BookCode", bookCode);
        o.addProperty("Cost", s(b, "Price"));
        o.addProperty("PayChannel", channel);
        o.addProperty("Paid", "4".equals(channel) ? "1" : "0");
        o.addProperty("OrderDate", now());
        db.add("orders", o);
        if ("4".equals(channel)) return ok("领取成功", s(o, "OrderCode"));
        JsonObject pay = new JsonObject();
        if ("1".equals(channel)) {
            // the order string's fields as AliPayInfo reads them; there is no Alipay account here, so no key signs it
            pay.addProperty("app_id", "");
            pay.addProperty("partner", "");
            pay.addProperty("out_trade_no", s(o, "OrderCode"));
            pay.addProperty("subject", s(b, "BookName"));
            pay.addProperty("body", s(b, "BookName"));
            pay.addProperty("total_fee", s(b, "Price"));
            pay.addProperty("notify_url", server.baseUrl() + "/SOrder/Notify/");
            pay.addProperty("service", "mobile.securitypay.pay");
            pay.addProperty("timestamp", now());
            pay.addProperty("payment_type", "1");
            pay.addProperty("input_charset", "utf-8");
            pay.addProperty("it_b_pay", "30m");
            pay.addProperty("sign", "");
            pay.addProperty("signtype", "RSA2");
            pay.addProperty("biz_content", "{\"out_trade_no\":\"" + s(o, "OrderCode") + "\",\"total_amount\":\"" + s(b, "Price") + "\"}");
        } else {
            pay.addProperty("prepayid", s(o, "OrderCode"));
            pay.addProperty("noncestr", s(o, "OrderCode"));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("package", "Sign=WXPay");
        }
        return ok("订单已创建", pay);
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
        p.addProperty("DiscountPrice", s(b, "Price"));   // no discount: the price itself
        p.addProperty("CouponValue", "0");
        p.addProperty("PayPrice", s(b, "Price"));
        p.addProperty("UserBalance", String.valueOf(u.has("Balance") ? u.get("Balance").getAsDouble() : 0));
        p.addProperty("UserCouponID", "");
        p.addProperty("CouponID", "");
        return p;
    }
}
