/*
 * Converts a JSON object into an AliPayInfo bean for Gson, copying fourteen string fields by fixed
 * key and storing biz_content as text. Each key is read with get(...).getAsString(), so the input
 * must be a JSON object that holds all of them. A missing key gives null from get, and the read
 * then throws. The type and context arguments are not consulted.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.AliPayInfo;

import java.lang.reflect.Type;

public class AliPayInfoDeserializer implements JsonDeserializer<AliPayInfo> {
    @Override
    public AliPayInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext ctx) throws JsonParseException {

        AliPayInfo bean = new AliPayInfo();
        // getAsJsonObject throws for an array, primitive or JSON null, so non-object input never
        // reaches the field reads.
        JsonObject object = jsonElement.getAsJsonObject();
        String appId = object.get("app_id").getAsString();
        String partner = object.get("partner").getAsString();
        String out_trade_no = object.get("out_trade_no").getAsString();
        String subject = object.get("subject").getAsString();
        String body = object.get("body").getAsString();
        String total_fee = object.get("total_fee").getAsString();
        String notify_url = object.get("notify_url").getAsString();
        String service =  object.get("service").getAsString();
        String timestamp = object.get("timestamp").getAsString();
        String payment_type = object.get("payment_type").getAsString();
        String input_charset = object.get("input_charset").getAsString();
        String it_b_pay = object.get("it_b_pay").getAsString();
        String sign = object.get("sign").getAsString();
        String signtype = object.get("signtype").getAsString();
        // biz_content 可能是对象，也可能是字符串
        JsonElement jsonElement_biz_content = object.get("biz_content");

        bean.setApp_id(appId);
        bean.setPartner(partner);
        bean.setOut_trade_no(out_trade_no);
        bean.setSubject(subject);
        bean.setBody(body);
        bean.setTotal_fee(total_fee);
        bean.setNotify_url(notify_url);
        bean.setService(service);
        bean.setPayment_type(payment_type);
        bean.setInput_charset(input_charset);
        bean.setIt_b_pay(it_b_pay);
        bean.setTimestamp(timestamp);
        bean.setSign(sign);
        bean.setSigntype(signtype);
        // Example: {"biz_content":{"a":1}} stores the text {"a":1}, while {"biz_content":"x"}
        // takes the else branch and stores x.
        if (jsonElement_biz_content != null && jsonElement_biz_content.isJsonObject()) {
            bean.setBiz_content(jsonElement_biz_content.toString());
        } else {
            // Also reached when the key is absent; get then returns null again and getAsString
            // throws.
            String biz_content = object.get("biz_content").getAsString();
            bean.setBiz_content(biz_content);
        }

        return bean;
    }
}
