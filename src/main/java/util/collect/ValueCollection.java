/*
 * Gives a Collection view of an ArrayMap's values. Reads and removals go straight to the map, so
 * changes show on both sides, while add and addAll throw because a value cannot be added without a
 * key. Lookups use indexOfValue and positional get on column 1, and iteration uses ColumnIterator
 * on that same column.
 */
package util.collect;

import java.util.Collection;
import java.util.Iterator;

public final class ValueCollection implements Collection<Object> {
    public final ArrayMap map;

    public ValueCollection(final ArrayMap map) {
        this.map = map;
    }

    @Override
    public boolean add(final Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(final Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(final Object o) {
        // indexOfValue gives a negative result when the value is missing, so any index of 0 or
        // more means it is present.
        return this.map.indexOfValue(o) >= 0;
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        // Stops at the first missing element; an empty argument returns true.
        final Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!this.contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return this.map.size() == 0;
    }

    @Override
    public Iterator<Object> iterator() {
        return new ColumnIterator(this.map, 1);
    }

    @Override
    public boolean remove(final Object o) {
        // Removes at most one entry, the one at the index indexOfValue returns.
        final int indexOfValue = map.indexOfValue(o);
        if (indexOfValue >= 0) {
            map.removeAt(indexOfValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        // After each removal, i and size step back so index i is checked again. For example, with
        // size 3, a removal at i 1 leaves i at 1 and size 2.
        int size = map.size();
        int i = 0;
        boolean changed = false;
        while (i < size) {
            if (collection.contains(map.get(i, 1))) {
                map.removeAt(i);
                i--;
                size--;
                changed = true;
            }
            i++;
        }
        return changed;
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        // Works like removeAll, but removes the entries whose values are absent from the argument.
        int size = map.size();
        int i = 0;
        boolean changed = false;
        while (i < size) {
            if (!collection.contains(map.get(i, 1))) {
                map.removeAt(i);
                i--;
                size--;
                changed = true;
            }
            i++;
        }
        return changed;
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public Object[] toArray() {
        // Builds a new array by reading each value by position.
        final int size = map.size();
        final Object[] array = new Object[size];
        for (int i = 0; i < size; ++i) {
            array[i] = map.get(i, 1);
        }
        return array;
    }

    @Override
    public <T> T[] toArray(final T[] array) {
        // Passes column 1 so the map fills the caller's array with values.
        return (T[])this.map.toArray(array, 1);
    }
}
