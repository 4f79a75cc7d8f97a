// Stand-in for Mojang Brigadier: not served by any registry here; called members only.
package com.mojang.brigadier.suggestion;

import java.util.List;

// The suggested texts (sorted), each replacing the input from start on.
public class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = list.stream().distinct().sorted(String.CASE_INSENSITIVE_ORDER).toList();
    }

    public List<String> getList() {
        return list;
    }
}
