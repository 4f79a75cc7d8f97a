// Stand-in for Minecraft 1.20.1 (NBT): not served by any registry here; called members only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    /** Host side: the type id of the elements (0 while empty and untyped). */
    public byte elementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        accept(tag);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = items.remove(index);
        if (items.isEmpty()) {
            type = TAG_END;
        }
        return removed;
    }

    private void accept(Tag tag) {
        if (tag.m_7060_() == TAG_END) {
            throw new UnsupportedOperationException("Trying to add tag of type 0 to list");
        }
        if (type == TAG_END) {
            type = tag.m_7060_();
        } else if (type != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    /** getCompound(index): the element if it is a compound, else a new one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag compound
                ? compound : new CompoundTag();
    }

    /** getString(index): the element's text if it is a string, else "". */
    public String m_128778_(int index) {
        // Any element that is not a string gives "" in this stub. Minecraft's getString gives such
        // an element's text as by toString, and gives "" only for an index out of range.
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag text
                ? text.m_7916_() : "";
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag tag : items) {
            copy.items.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public String m_7916_() {
        StringBuilder text = new StringBuilder("[");
        for (Tag tag : items) {
            if (text.length() > 1) {
                text.append(',');
            }
            text.append(tag);
        }
        return text.append(']').toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? TAG_END : type);
        out.writeInt(items.size());
        for (Tag tag : items) {
            tag.write(out);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ListTag other && other.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
