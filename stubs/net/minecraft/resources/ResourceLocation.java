// Stand-in for Minecraft 1.20.1 (resources): not served by any registry here; called members only.
package net.minecraft.resources;

import javax.annotation.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // This stub throws IllegalArgumentException for a bad character, where Minecraft
            // throws its own ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path"; without a colon the namespace is minecraft. */
    public ResourceLocation(String text) {
        this(namespaceOf(text), pathOf(text));
    }

    private static String namespaceOf(String text) {
        int colon = text.indexOf(':');
        return colon > 0 ? text.substring(0, colon) : "minecraft";
    }

    private static String pathOf(String text) {
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(colon + 1) : text;
    }

    private static boolean validNamespace(String text) {
        return text != null && text.chars().allMatch(c -> c == '_' || c == '-' || c >= 'a' && c <= 'z'
                || c >= '0' && c <= '9' || c == '.');
    }

    private static boolean validPath(String text) {
        return text != null && text.chars().allMatch(c -> c == '_' || c == '-' || c >= 'a' && c <= 'z'
                || c >= '0' && c <= '9' || c == '.' || c == '/');
    }

    /** tryParse: null when the text is not a valid id. */
    @Nullable
    public static ResourceLocation m_135820_(String text) {
        if (text == null) {
            return null;
        }
        String namespace = namespaceOf(text);
        String path = pathOf(text);
        return validNamespace(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    /** getNamespace. */
    public String m_135827_() {
        return namespace;
    }

    /** getPath. */
    public String m_135815_() {
        return path;
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ResourceLocation other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
