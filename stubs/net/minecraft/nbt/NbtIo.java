// Stand-in for Minecraft 1.20.1 (NBT): not served by any registry here; called members only.
// Binary layout: type byte, modified-UTF name, payload (the format of .dat and region files).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    private static final int MAX_DEPTH = 512;

    /** Host side: reads a gzip-compressed root compound from a file (readCompressed). */
    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file.toPath()))))) {
            return m_128934_(in, new NbtAccounter(Long.MAX_VALUE));
        }
    }

    /** Host side: writes a root compound gzip-compressed to a file (writeCompressed). */
    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        // Creates missing parent folders before writing. Minecraft's writeCompressed does not, so
        // there a missing folder makes opening the file fail.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(file.toPath()))))) {
            m_128941_(tag, out);
        }
    }

    /** read: a named root compound. */
    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0, accounter);
    }

    /** write: the compound as the root tag with an empty name. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static Tag readPayload(DataInput in, byte type, int depth, NbtAccounter accounter) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_BYTE:
                accounter.account(9);
                return new NumericTag(type, in.readByte());
            case Tag.TAG_SHORT:
                accounter.account(10);
                return new NumericTag(type, in.readShort());
            case Tag.TAG_INT:
                accounter.account(12);
                return new NumericTag(type, in.readInt());
            case Tag.TAG_LONG:
                accounter.account(16);
                return new NumericTag(type, in.readLong());
            case Tag.TAG_FLOAT:
                accounter.account(12);
                return new NumericTag(type, in.readFloat());
            case Tag.TAG_DOUBLE:
                accounter.account(16);
                return new NumericTag(type, in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int length = in.readInt();
                accounter.account(24 + length);
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                return new ArrayTag(type, bytes);
            }
            case Tag.TAG_STRING: {
                String text = in.readUTF();
                accounter.account(36 + 2L * text.length());
                return StringTag.m_129297_(text);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                accounter.account(37 + 4L * length);
                if (elementType == Tag.TAG_END && length > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(in, elementType, depth + 1, accounter));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                accounter.account(48);
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String name = in.readUTF();
                    accounter.account(28 + 2L * name.length());
                    // Charges nothing per stored entry beyond the name. Minecraft's compound
                    // reader adds 36 more bytes to the accounter each time a new name is stored,
                    // so this stub reaches the quota later on the same data.
                    compound.m_128365_(name, readPayload(in, childType, depth + 1, accounter));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: {
                int length = in.readInt();
                accounter.account(24 + 4L * length);
                int[] ints = new int[length];
                for (int i = 0; i < length; i++) {
                    ints[i] = in.readInt();
                }
                return new ArrayTag(type, ints);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = in.readInt();
                accounter.account(24 + 8L * length);
                long[] longs = new long[length];
                for (int i = 0; i < length; i++) {
                    longs[i] = in.readLong();
                }
                return new ArrayTag(type, longs);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
