package util.collect;

import java.lang.reflect.Array;

/**
 * Index and column access to the entries of a map, for the iterators and views of this package.
 * Column 0 is the key and column 1 the value. Kind 0 is a map over an ArrayBackedMap; any other
 * kind is not a map, and its methods throw.
 */
public final class ArrayMap {
    public final int kind;
    public final Object backing;

    public ArrayMap(int kind, Object backing) {
        this.kind = kind;
        this.backing = backing;
    }

    private ArrayBackedMap map() {
        if (kind != 0) throw new UnsupportedOperationException("not a map");
        return (ArrayBackedMap) backing;
    }

    public int size() {
        return map().size;
    }

    public Object get(int index, int column) {
        return map().keysAndValues[(index << 1) + column];
    }

    public void removeAt(int index) {
        map().removeAt(index);
    }

    public int indexOfValue(Object value) {
        return map().indexOfValue(value);
    }

    public void clear() {
        map().clear();
    }

    /**
     * Copies one column into array, or into a new array of its type when it is too small. A
     * larger array gets null after the last entry.
     */
    public Object[] toArray(Object[] array, int column) {
        int size = size();
        if (array.length < size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; i++) {
            array[i] = get(i, column);
        }
        if (array.length > size) {
            array[size] = null;
        }
        return array;
    }
}
