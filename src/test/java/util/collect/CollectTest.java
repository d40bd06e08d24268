/*
 * Tests the entry iterator and value collection over an ArrayMap that reads from a shared
 * ArrayBackedMap, where get(index, 0) is a key and get(index, 1) its value. Each test fills the
 * backing map through of(), drives a view, and checks the map through keys(), so view edits must
 * write through and backing additions must show in the views.
 */
package util.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CollectTest {
    private final ArrayBackedMap backing = new ArrayBackedMap();
    /**
     * Entries put into backing appear in map, so of() fills map without touching it directly.
     */
    private final ArrayMap map = new ArrayMap(0, backing);

    private ArrayMap of(Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) backing.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Lists column 0 at each index, giving keys in stored order.
     */
    private List<Object> keys() {
        Object[] keys = new Object[map.size()];
        for (int i = 0; i < keys.length; i++) keys[i] = map.get(i, 0);
        return Arrays.asList(keys);
    }

    @Test
    public void entryIteratorWalksSetsAndRemoves() {
        of("a", 1, "b", 2, "c", 3, "d", 4);
        MapEntryIterator it = new MapEntryIterator(map);
        // With no current entry yet, entry access and remove() both throw.
        assertThrows(IllegalStateException.class, it::getKey);
        assertThrows(IllegalStateException.class, it::remove);
        Map.Entry<Object, Object> e = it.next();
        assertEquals("a=1", e.toString());
        assertEquals(1, e.setValue(10));
        assertEquals(10, map.get(0, 1));
        assertEquals(new SimpleEntry<Object, Object>("a", 10), e);
        assertEquals(new SimpleEntry<Object, Object>("a", 10).hashCode(), e.hashCode());
        assertFalse(e.equals(new SimpleEntry<Object, Object>("a", 1)));
        it.next();
        // Removes "b"; until next() runs again, value reads and a second remove throw.
        it.remove();
        assertThrows(IllegalStateException.class, it::getValue);
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals("c", it.next().getKey());
        assertEquals("d", it.next().getKey());
        assertFalse(it.hasNext());
        assertThrows(java.util.NoSuchElementException.class, it::next);
        assertEquals(Arrays.asList("a", "c", "d"), keys());
    }

    @Test
    public void nullKeysAndValuesHashAsZero() {
        of(null, null);
        MapEntryIterator it = new MapEntryIterator(map);
        // Null key and value hash as 0 XOR 0, as Map.Entry defines.
        assertEquals(0, it.next().hashCode());
        // The iterator is itself the current entry, so it is compared directly.
        assertEquals(new SimpleEntry<Object, Object>(null, null), it);
    }

    @Test
    public void valueCollectionIsALiveView() {
        ValueCollection values = new ValueCollection(of("a", 1, "b", 2, "c", 1, "d", 3, "e", 4));
        assertTrue(values.contains(3));
        assertFalse(values.contains(9));
        assertTrue(values.containsAll(Arrays.asList(1, 4)));
        // Only the first match, key "a", goes; "c" still maps to 1.
        assertTrue(values.remove(1));
        assertFalse(values.remove(9));
        assertEquals(Arrays.asList("b", "c", "d", "e"), keys());
        assertTrue(values.removeAll(Arrays.asList(1, 3)));
        assertEquals(Arrays.asList("b", "e"), keys());
        assertFalse(values.removeAll(Arrays.asList(7)));
        assertTrue(values.retainAll(Arrays.asList(4)));
        assertEquals(Arrays.asList("e"), keys());
        // Nothing is dropped this time, so false is returned.
        assertFalse(values.retainAll(Arrays.asList(4)));
        of("f", 5, "g", 6);
        assertArrayEquals(new Object[] {4, 5, 6}, values.toArray());
        assertArrayEquals(new Integer[] {4, 5, 6}, values.toArray(new Integer[0]));
        // A larger array is filled from the start and the slot after the last value is set to
        // null.
        assertArrayEquals(new Integer[] {4, 5, 6, null}, values.toArray(new Integer[] {0, 0, 0, 0}));
        Iterator<Object> it = values.iterator();
        assertEquals(4, it.next());
        it.remove();
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(5, it.next());
        assertEquals(6, it.next());
        assertFalse(it.hasNext());
        assertEquals(Arrays.asList("f", "g"), keys());
        assertThrows(UnsupportedOperationException.class, () -> values.add(1));
        // Clearing the view empties the map itself.
        values.clear();
        assertTrue(values.isEmpty());
        assertEquals(0, map.size());
    }
}
