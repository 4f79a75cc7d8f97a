// Stand-in for Minecraft 1.20.1 (NBT): host-side holder of the byte, int and long array tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class ArrayTag implements Tag {
    private final byte id;
    private final Object array;

    ArrayTag(int id, Object array) {
        this.id = (byte) id;
        this.array = array;
    }

    Object array() {
        return array;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return switch (id) {
            case TAG_BYTE_ARRAY -> new ArrayTag(id, ((byte[]) array).clone());
            case TAG_INT_ARRAY -> new ArrayTag(id, ((int[]) array).clone());
            default -> new ArrayTag(id, ((long[]) array).clone());
        };
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE_ARRAY -> {
                byte[] bytes = (byte[]) array;
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case TAG_INT_ARRAY -> {
                int[] ints = (int[]) array;
                out.writeInt(ints.length);
                for (int v : ints) {
                    out.writeInt(v);
                }
            }
            default -> {
                long[] longs = (long[]) array;
                out.writeInt(longs.length);
                for (long v : longs) {
                    out.writeLong(v);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag other && other.id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{other.array});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{array}) * 31 + id;
    }

    @Override
    public String toString() {
        String prefix = id == TAG_BYTE_ARRAY ? "B;" : id == TAG_INT_ARRAY ? "I;" : "L;";
        String body = switch (id) {
            case TAG_BYTE_ARRAY -> Arrays.toString((byte[]) array);
            case TAG_INT_ARRAY -> Arrays.toString((int[]) array);
            default -> Arrays.toString((long[]) array);
        };
        // Bytes and longs print without the B or L suffix that Minecraft's text form puts after
        // each element, so [B;1,2] here is [B;1B,2B] there; int arrays print the same.
        return "[" + prefix + body.substring(1, body.length() - 1).replace(" ", "") + "]";
    }
}
