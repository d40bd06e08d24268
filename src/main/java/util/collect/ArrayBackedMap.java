package util.collect;

/**
 * A map kept in one array, keys and values interleaved in insertion order: entry i has its key at
 * slot 2i and its value at slot 2i + 1.
 */
public final class ArrayBackedMap {
    public Object[] keysAndValues = new Object[8];
    public int size;

    /** Sets the value of key, adding the entry at the end when the key is new. */
    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object old = keysAndValues[2 * index + 1];
            keysAndValues[2 * index + 1] = value;
            return old;
        }
        if (2 * size + 2 > keysAndValues.length) {
            keysAndValues = java.util.Arrays.copyOf(keysAndValues, keysAndValues.length * 2);
        }
        keysAndValues[2 * size] = key;
        keysAndValues[2 * size + 1] = value;
        size++;
        return null;
    }

    public int indexOfKey(Object key) {
        return indexOf(key, 0);
    }

    public int indexOfValue(Object value) {
        return indexOf(value, 1);
    }

    private int indexOf(Object o, int column) {
        for (int i = 0; i < size; i++) {
            Object item = keysAndValues[2 * i + column];
            if (o == null ? item == null : o.equals(item)) return i;
        }
        return -1;
    }

    /** Removes entry index; the later entries move down one place. */
    public void removeAt(int index) {
        System.arraycopy(keysAndValues, 2 * index + 2, keysAndValues, 2 * index, 2 * (size - index - 1));
        size--;
        keysAndValues[2 * size] = null;
        keysAndValues[2 * size + 1] = null;
    }

    public void clear() {
        java.util.Arrays.fill(keysAndValues, 0, 2 * size, null);
        size = 0;
    }
}
