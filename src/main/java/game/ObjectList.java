/*
 * Array-backed list of Objects with a count of used slots. Lookups use equals, and null is matched
 * by identity. Removal shifts later elements left and nulls the freed slot. Insertion shifts later
 * elements right after making sure there is room.
 */
package game;

public final class ObjectList {
    private transient Object[] elements;
    private int size;
    private int growth;

    public ObjectList(int initialCapacity, int capacityGrowth) {
        this.growth = capacityGrowth;
        this.elements = new Object[initialCapacity];
    }

    public ObjectList() {
        this(10, 5);
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity;
        // Grows to exactly minCapacity, not by growth, so each add beyond capacity allocates a new
        // array and copies it.
        if (minCapacity > (oldCapacity = this.elements.length)) {
            Object[] oldData = this.elements;
            this.elements = new Object[minCapacity];
            System.arraycopy(oldData, 0, this.elements, 0, oldCapacity);
        }
    }

    public final int size() {
        return this.size;
    }

    public final boolean contains(Object elements) {
        int index = this.indexOf(elements);
        return index >= 0;
    }

    private int indexOf(Object elements) {
        int i;
        if (elements == null) {
            for (i = 0; i < this.size; ++i) {
                if (this.elements[i] == null) {
                    return i;
                }
            }
        } else {
            for (i = 0; i < this.size; ++i) {
                if (elements.equals(this.elements[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    public final Object get(int index) {
        // Only the upper bound is checked here.
        if (index >= this.size) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
        } else {
            return this.elements[index];
        }
    }

    public final boolean add(Object elements) {
        this.ensureCapacity(this.size + 1);
        this.elements[this.size++] = elements;
        return true;
    }

    public final void insert(int index, Object elements) {
        if (index > this.size || index < 0) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
        } else {
            this.ensureCapacity(this.size + 1);
            // Moves elements from index onward one slot right; inserting at size appends.
            System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
            this.elements[index] = elements;
            ++this.size;
        }
    }

    /**
     * Removes just the first match.
     */
    public final boolean remove(Object elements) {
        int i;
        if (elements == null) {
            for (i = 0; i < this.size; ++i) {
                if (this.elements[i] == null) {
                    this.removeAt(i);
                    return true;
                }
            }
        } else {
            for (i = 0; i < this.size; ++i) {
                if (elements.equals(this.elements[i])) {
                    this.removeAt(i);
                    return true;
                }
            }
        }

        return false;
    }

    private void removeAt(int index) {
        int tail;
        if ((tail = this.size - index - 1) > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, tail);
        }

        // Clearing the vacated last slot drops the list's reference to the moved element.
        this.elements[--this.size] = null;
    }

    public final void clear() {
        // Capacity is kept; only the references are cleared.
        for (int i = 0; i < this.size; ++i) {
            this.elements[i] = null;
        }

        this.size = 0;
    }

    public final boolean addAll(Object[] c) {
        int len = c.length;
        // For size 3 and a two-element array, capacity becomes at least 5. An empty array adds
        // nothing and returns false.
        this.ensureCapacity(this.size + len);

        for (int i = 0; i < len; ++i) {
            this.elements[this.size + i] = c[i];
        }

        this.size += len;
        return len != 0;
    }
}
