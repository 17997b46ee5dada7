/*
 * Gson deserializer for BarInfo that reads nothing from its input: deserialize returns null for
 * every element, so a BarInfo parsed through it comes out null.
 */
package com.gardavio.eng100.base.bean.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.gardavio.eng100.base.bean.BarInfo;

import java.lang.reflect.Type;

public class BarInfoDeserializer implements JsonDeserializer<BarInfo> {
    @Override
    public BarInfo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext ctx) throws JsonParseException {
        return null;
    }
}
