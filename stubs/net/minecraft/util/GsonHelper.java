// Stand-in for Minecraft 1.20.1 (util): not served by any registry here; called members only.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    /** getAsFloat(object, member, fallback): the fallback when absent; a non-number is refused. */
    public static float m_13820_(JsonObject json, String member, float fallback) {
        if (!json.has(member)) {
            return fallback;
        }
        JsonElement element = json.get(member);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Float, was " + element);
        }
        return element.getAsFloat();
    }
}
