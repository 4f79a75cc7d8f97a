// Stand-in for Minecraft 1.20.1 (loot): not served by any registry here; called members only.
package net.minecraft.world.level.storage.loot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server's loot tables. A table is loaded on first request: from {@code data/<ns>/loot_tables/<path>.json}
 * on the classpath, or as an empty named table for the vanilla and MinePiece chest tables the host knows
 * (their contents are not served here). Each loaded table goes through {@link LootTableLoadEvent} and is cached.
 * Unknown ids give {@link LootTable#f_79105_}.
 */
public class LootDataManager {
    private static final Set<String> KNOWN_CHESTS = Set.of(
            "minecraft:chests/shipwreck_treasure", "minecraft:chests/shipwreck_supply", "minecraft:chests/shipwreck_map",
            "minecraft:chests/buried_treasure", "minecraft:chests/village/village_weaponsmith",
            "minecraft:chests/village/village_armorer", "minecraft:chests/desert_pyramid", "minecraft:chests/simple_dungeon",
            "minecraft:chests/abandoned_mineshaft", "minecraft:chests/underwater_ruin_big", "minecraft:chests/underwater_ruin_small",
            "minepiece:chests/loot_food_ship", "minepiece:chests/loot_food_village", "minepiece:chests/loot_treasure",
            "minepiece:chests/loot_weapon");

    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /**
     * Loads a table on its first request and caches it, empty results included, for the manager's
     * lifetime; vanilla loads every table at data reload and never reads files on lookup.
     */
    public synchronized LootTable m_278676_(ResourceLocation id) {
        LootTable table = tables.get(id);
        if (table == null) {
            table = load(id);
            tables.put(id, table);
        }
        return table;
    }

    private LootTable load(ResourceLocation id) {
        LootTable table;
        String resource = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    table = parseTable(JsonParser.parseReader(reader).getAsJsonObject());
                }
            } else if (KNOWN_CHESTS.contains(id.toString())) {
                // A known chest table comes back empty here, so it rolls nothing, where vanilla
                // serves its full contents.
                table = new LootTable(List.of());
            } else {
                return LootTable.f_79105_;
            }
        } catch (Exception e) {
            System.err.println("[loot] Couldn't parse loot table " + id + ": " + e);
            return LootTable.f_79105_;
        }
        LootTableLoadEvent event = new LootTableLoadEvent(id, table);
        if (MinecraftForge.EVENT_BUS.post(event)) return LootTable.f_79105_;
        LootTable result = event.getTable();
        return result == null ? LootTable.f_79105_ : result.freeze();
    }

    // Host: the plain JSON form: pools with rolls, conditions, entries of type minecraft:item / minecraft:empty, set_count.
    public static LootTable parseTable(JsonObject json) {
        List<LootPool> pools = new ArrayList<>();
        if (json.has("pools")) {
            int index = 0;
            for (JsonElement element : json.getAsJsonArray("pools")) {
                JsonObject pool = element.getAsJsonObject();
                String name = pool.has("name") ? pool.get("name").getAsString() : index == 0 ? "main" : "pool" + index;
                List<LootItem> entries = new ArrayList<>();
                for (JsonElement entryElement : array(pool, "entries")) entries.add(parseEntry(entryElement.getAsJsonObject()));
                pools.add(new LootPool(name, number(pool.get("rolls")), conditions(pool), entries));
                index++;
            }
        }
        return new LootTable(pools);
    }

    private static LootItem parseEntry(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "minecraft:item";
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        Item item = null;
        if (type.equals("minecraft:item")) {
            ResourceLocation id = new ResourceLocation(json.get("name").getAsString());
            // The stand-in registers only the items the mod names; any other item rolls nothing.
            if (ForgeRegistries.ITEMS.containsKey(id)) item = ForgeRegistries.ITEMS.getValue(id);
            else System.err.println("[loot] Item " + id + " is not registered here; its entry rolls nothing");
        } else if (!type.equals("minecraft:empty")) {
            System.err.println("[loot] Entry type " + type + " is not served by the host; it rolls nothing");
        }
        NumberProvider count = null;
        for (JsonElement element : array(json, "functions")) {
            JsonObject function = element.getAsJsonObject();
            String name = function.get("function").getAsString();
            // Only the count is applied here; other item functions (nbt, enchantments ...) are not served by the host.
            if (name.equals("minecraft:set_count")) count = number(function.get("count"));
        }
        return new LootItem(item, weight, count, conditions(json));
    }

    private static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> result = new ArrayList<>();
        for (JsonElement element : array(json, "conditions")) {
            JsonObject condition = element.getAsJsonObject();
            ResourceLocation id = new ResourceLocation(condition.get("condition").getAsString());
            LootItemConditionType type = ForgeRegistries.lookup(Registries.f_256976_, id);
            if (type == null) throw new IllegalArgumentException("Unknown loot condition " + id);
            result.add(type.serializer().m_7561_(condition, null));
        }
        return result;
    }

    // A number is either a constant or {"type": "minecraft:uniform", "min": a, "max": b}.
    private static NumberProvider number(JsonElement json) {
        if (json == null) return ConstantValue.m_165692_(1.0F);
        if (json.isJsonPrimitive()) return ConstantValue.m_165692_(json.getAsFloat());
        JsonObject object = json.getAsJsonObject();
        if (object.has("min") && object.has("max")) {
            int min = object.get("min").getAsInt(), max = object.get("max").getAsInt();
            // Any object with min and max counts as uniform whatever its type says, giving whole
            // numbers from min to max inclusive, e.g. min 2, max 5 is 2 plus a random 0 to 3, so 2
            // to 5; vanilla dispatches on the type field.
            return context -> max <= min ? min : min + context.m_230907_().m_188503_(max - min + 1);
        }
        return ConstantValue.m_165692_(object.get("value").getAsFloat());
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }
}
