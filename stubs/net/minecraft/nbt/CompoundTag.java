// Stand-in for Minecraft 1.20.1 (NBT): not served by any registry here; called members only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so keys iterate, write and print in the order they were put,
     * whereas Minecraft backs a compound with a HashMap and gives no such order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    /** Host side: the stored tag for a key, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    /** put. */
    public Tag m_128365_(String key, Tag value) {
        if (value == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    /** putByte. */
    public void m_128344_(String key, byte value) {
        tags.put(key, new NumericTag(TAG_BYTE, value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag(TAG_INT, value));
    }

    /** putLong. */
    public void m_128356_(String key, long value) {
        tags.put(key, new NumericTag(TAG_LONG, value));
    }

    /** putFloat. */
    public void m_128350_(String key, float value) {
        tags.put(key, new NumericTag(TAG_FLOAT, value));
    }

    /** putDouble. */
    public void m_128347_(String key, double value) {
        tags.put(key, new NumericTag(TAG_DOUBLE, value));
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putBoolean. */
    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    /** putLongArray. */
    public void m_128388_(String key, long[] value) {
        tags.put(key, new ArrayTag(TAG_LONG_ARRAY, value));
    }

    /** putUUID: stored as an int array of four, most significant first. */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        int[] parts = {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
        tags.put(key, new ArrayTag(TAG_INT_ARRAY, parts));
    }

    /** hasUUID. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag array && array.m_7060_() == TAG_INT_ARRAY
                && ((int[]) array.array()).length == 4;
    }

    /** getUUID. */
    public UUID m_128342_(String key) {
        if (!m_128403_(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4, key " + key);
        }
        int[] p = (int[]) ((ArrayTag) tags.get(key)).array();
        return new UUID((long) p[0] << 32 | p[1] & 0xFFFFFFFFL, (long) p[2] << 32 | p[3] & 0xFFFFFFFFL);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag numeric ? numeric.number() : 0;
    }

    /** getByte. */
    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    /** getShort. */
    public short m_128448_(String key) {
        return number(key).shortValue();
    }

    /** getInt. */
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** getLong. */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getFloat. */
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** getDouble. */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getBoolean. */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** getString: "" when absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag text ? text.m_7916_() : "";
    }

    /** getLongArray. */
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ArrayTag array && array.m_7060_() == TAG_LONG_ARRAY
                ? (long[]) array.array() : new long[0];
    }

    /** getCompound: the stored compound, or a new detached one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getList: the stored list if its elements have the type (or it is empty), else a new detached one. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    /** contains. */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains with type; 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        int id = tag.m_7060_();
        return id == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /** getAllKeys (live view). */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** merge: copies the other's entries in; compounds are merged recursively. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag compound && tags.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.m_128391_(compound);
            } else {
                tags.put(entry.getKey(), value.m_6426_());
            }
        }
        return this;
    }

    /** remove. */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    @Override
    public String m_7916_() {
        StringBuilder text = new StringBuilder("{");
        // Keys print in insertion order, whereas Minecraft's text form sorts them, so a compound
        // given b then a prints there with a first.
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (text.length() > 1) {
                text.append(',');
            }
            String key = entry.getKey();
            text.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key));
            text.append(':').append(entry.getValue());
        }
        return text.append('}').toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().m_7060_());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
