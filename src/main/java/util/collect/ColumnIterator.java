package util.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks one column of an ArrayMap; remove() drops the current entry from the map. */
public final class ColumnIterator implements Iterator<Object> {
    public final ArrayMap map;
    public final int column;
    public int size;
    public int index;
    public boolean canRemove;

    public ColumnIterator(ArrayMap map, int column) {
        this.map = map;
        this.column = column;
        this.size = map.size();
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        Object item = map.get(index, column);
        index++;
        canRemove = true;
        return item;
    }

    @Override
    public void remove() {
        if (!canRemove) throw new IllegalStateException();
        index--;
        size--;
        canRemove = false;
        map.removeAt(index);
    }
}
