/*
 * Builds a BaseInfo from one JSON object: scalar keys are copied as strings, IsAlert becomes a
 * boolean, and Data goes to one of three setters by its JSON kind. Missing or null keys are
 * skipped.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.BaseInfo;

import java.lang.reflect.Type;

/**
 * Reads the response envelope. Data comes as an object (Data), an array (DataArr) or a
 * string/number (DataStr); absent or null keys leave the field unset.
 */
public class BaseInfoDeserializer implements JsonDeserializer<BaseInfo> {
    @Override
    public BaseInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext ctx) throws JsonParseException {
        BaseInfo bean = new BaseInfo();
        // A top level that is not an object makes this throw IllegalStateException.
        JsonObject object = jsonElement.getAsJsonObject();
        bean.setCode(string(object, "Code"));
        bean.setMsg(string(object, "Msg"));
        bean.setIsPay(string(object, "IsPay"));
        bean.setAlertImg(string(object, "AlertImg"));
        bean.setChargeDelay(string(object, "ChargeDelay"));
        bean.setIsTeacher(string(object, "IsTeacher"));
        bean.setIsAlertAgreeMent(string(object, "IsAlertAgreeMent"));
        JsonElement alert = object.get("IsAlert");
        if (alert != null && alert.isJsonPrimitive()) {
            String value = alert.getAsString();
            // Only "true" in any case or exactly "1" give true, so TRUE and the number 1 count
            // while "yes" and 1.0 do not.
            bean.setAlert("true".equalsIgnoreCase(value) || "1".equals(value));
        }
        JsonElement data = object.get("Data");
        if (data != null && !data.isJsonNull()) {
            if (data.isJsonObject()) {
                bean.setData(data.getAsJsonObject());
            } else if (data.isJsonArray()) {
                bean.setDataArr(data.getAsJsonArray());
            } else {
                // Strings, numbers and booleans land here as text, so 5 becomes "5".
                bean.setDataStr(data.getAsString());
            }
        }
        return bean;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull())
            return null;
        // An object or array under a scalar key is kept as its JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
