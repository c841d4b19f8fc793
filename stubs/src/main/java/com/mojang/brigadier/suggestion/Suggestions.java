// Stand-in (stubs/) for Brigadier's Suggestions: only the members the mod calls; see README.md.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.StringRange;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        Set<Suggestion> all = new LinkedHashSet<>();
        for (Suggestions s : input) all.addAll(s.getList());
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(s.getRange().getStart(), start);
            end = Math.max(s.getRange().getEnd(), end);
        }
        // Unlike Brigadier, which widens each suggestion to the common range and drops duplicates
        // before sorting, this stub keeps the suggestions as given.
        List<Suggestion> list = new ArrayList<>(suggestions);
        list.sort(null);
        return new Suggestions(new StringRange(start, end), list);
    }
}
