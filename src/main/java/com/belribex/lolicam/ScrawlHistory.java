/*
 * Keeps strokes as untyped objects in a public list that callers push to and pop from directly;
 * isEmpty and clear only forward to that list.
 */
package com.belribex.lolicam;

import java.util.ArrayList;
import java.util.List;

/**
 * LIFO stack of doodle strokes (the redo stack of ScrawlView): entries are added at the end and
 * taken from the end.
 */
public class ScrawlHistory {
    public final List<Object> entries = new ArrayList<>();

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public void clear() {
        entries.clear();
    }
}
