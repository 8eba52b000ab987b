// Stand-in for the PDF SDK's internal collection helpers.
package com.pspdfkit.framework.utilities;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Utilities {
    private Utilities() { }

    public static final class Entry<K, V> {
        final K key;
        final V value;

        private Entry(K key, V value) { this.key = key; this.value = value; }
        public static <K, V> Entry<K, V> of(K key, V value) { return new Entry<>(key, value); }
    }

    @SafeVarargs
    public static <K, V> Map<K, V> toMap(Entry<K, V>... entries) {
        Map<K, V> map = new HashMap<>();
        for (Entry<K, V> e : entries) map.put(e.key, e.value);
        return map;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    public static List<Integer> toBoxedList(int[] values) {
        List<Integer> out = new ArrayList<>(values.length);
        for (int v : values) out.add(v);
        return out;
    }

    public static List<List<PointF>> copyLines(List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> l = new ArrayList<>(line.size());
            for (PointF p : line) l.add(new PointF(p.x, p.y));
            copy.add(l);
        }
        return copy;
    }
}
