/*
 * Walks an ArrayMap's entries by position and returns itself from each next call as the current
 * Map.Entry. A returned entry is therefore only a view of the current index and changes as
 * iteration goes on. next sets valid and remove clears it, and every entry method throws
 * IllegalStateException while valid is false. Column 0 of the map holds keys and column 1 holds
 * values. setValue writes into the interleaved key/value array of an ArrayBackedMap and throws for
 * any other backing kind.
 */
package util.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator<Map.Entry<Object, Object>>, Map.Entry<Object, Object> {
    public final ArrayMap map;
    /**
     * False before the first next call and right after remove, so there is no current entry to
     * read or remove.
     */
    public boolean valid;
    /**
     * The last index to visit, fixed when the iterator is created. For example, size 3 gives end
     * 2; index starts at -1, so next succeeds three times.
     */
    public int end;
    public int index;

    public MapEntryIterator(ArrayMap arrayMap) {
        this.map = arrayMap;
        this.valid = false;
        this.end = arrayMap.size() - 1;
        this.index = -1;
    }

    /**
     * Uses the Map.Entry equality rule: both key and value must match, with nulls equal only to
     * nulls.
     */
    public boolean equals(Object obj) {
        if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        final Map.Entry<?, ?> entry = (Map.Entry) obj;
        final Object key = entry.getKey();
        final Object entryKey = this.map.get(this.index, 0);
        if (key != entryKey && (key == null || !key.equals(entryKey))) {
            return false;
        }
        final Object value = entry.getValue();
        final Object entryValue = this.map.get(this.index, 1);
        return value == entryValue || value != null && value.equals(entryValue);
    }

    public Object getKey() {
        if (this.valid) {
            return this.map.get(this.index, 0);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public Object getValue() {
        if (this.valid) {
            return this.map.get(this.index, 1);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    public boolean hasNext() {
        return this.index < this.end;
    }

    /**
     * Uses the Map.Entry hash rule: the key's hash XOR the value's hash, with null counting as 0.
     */
    public int hashCode() {
        if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        final Object key = this.map.get(this.index, 0);
        final Object value = this.map.get(this.index, 1);
        return (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
    }

    public Map.Entry<Object, Object> next() {
        if (this.hasNext()) {
            ++this.index;
            this.valid = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    /**
     * Steps index and end back one so the next call visits the same position again. For example,
     * removing at index 1 with end 2 leaves index 0 and end 1.
     */
    public void remove() {
        if (this.valid) {
            this.map.removeAt(this.index);
            --this.index;
            --this.end;
            this.valid = false;
            return;
        }
        throw new IllegalStateException();
    }

    public Object setValue(final Object value) {
        if (!this.valid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        switch (this.map.kind) {
            case 0: {
                // Keys and values are interleaved; the value sits right after its key.
                final ArrayBackedMap backing = (ArrayBackedMap) this.map.backing;
                // For example, entry index 2 puts its key in slot 4 and its value in slot 5.
                final int i = (this.index << 1) + 1;
                final Object[] keysAndValues = backing.keysAndValues;
                final Object old = keysAndValues[i];
                keysAndValues[i] = value;
                return old;
            }
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    /**
     * Throws like getKey when there is no current entry.
     */
    public String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
