/*
 * Builds a StageInfo from a JSON object field by field instead of leaving Gson to map it by
 * reflection. Absent numeric keys leave their zero defaults. AnswerInfo gets its decoded text when
 * it is a primitive and an empty string otherwise.
 */
package com.gardavio.eng100.game.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import app.util.TextFormatUtil;

import java.lang.reflect.Type;

public class StageInfoDeserializer implements JsonDeserializer<StageInfo> {
    @Override
    public StageInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        StageInfo result = new StageInfo();

        // Input that is not an object, such as an array, yields a StageInfo with every number at 0
        // and AnswerInfo left null.
        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            JsonElement element1 = object.get("StageNum");
            JsonElement element2 = object.get("Mark");
            JsonElement element3 = object.get("Level");
            JsonElement element4 = object.get("Status");
            JsonElement element5 = object.get("StageTime");
            JsonElement element6 = object.get("AnswerInfo");

            // getAsInt is called without a type check, so a key that is present must hold a number
            // or a numeric string; "3" gives 3.
            if (element1 != null) {
                result.setStageNum(element1.getAsInt());
            }

            if (element2 != null) {
                result.setMark(element2.getAsInt());
            }

            if (element3 != null) {
                result.setLevel(element3.getAsInt());
            }

            if (element4 != null) {
                result.setStatus(element4.getAsInt());
            }

            if (element5 != null) {
                result.setStageTime(element5.getAsLong());
            }

            // A string or other primitive goes through TextFormatUtil.urlDecode, then
            // setAnswerInfo maps an empty or "null" result to ""; an object, array, JSON null or
            // absent key all give "".
            if (element6 != null && element6.isJsonPrimitive()) {
                result.setAnswerInfo(TextFormatUtil.urlDecode(element6.getAsString()));
            } else {
                if (element6 != null && element6.isJsonNull()) {
                    result.setAnswerInfo("");
                } else {
                    result.setAnswerInfo("");
                }
            }


        }
        return result;
    }

}
