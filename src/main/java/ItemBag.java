/**
 * A fixed number of slots, each holding an item id and a count. An empty slot reads id 127 with
 * count 0. Each id has one stack of at most 99.
 */
public class ItemBag {
    private byte[] ids;
    private byte[] counts;

    public ItemBag(int capacity) {
        reset(capacity);
    }

    public void reset(int capacity) {
        ids = new byte[capacity];
        counts = new byte[capacity];
        clear();
    }

    public void clear() {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 127;
            counts[i] = 0;
        }
    }

    public int getCapacity() {
        return ids.length;
    }

    public int getItemId(int slot) {
        return ids[slot];
    }

    public int getItemCount(int slot) {
        return counts[slot];
    }

    public int indexOf(int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id)
                return i;
        }
        return -1;
    }

    public int size() {
        int used = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 127)
                used++;
        }
        return used;
    }

    // The stack of id, or else the first empty slot (indexOf(127)), or -1 when the bag is full.
    private int slotFor(int id) {
        int slot = indexOf(id);
        return slot == -1 ? indexOf(127) : slot;
    }

    public boolean canAdd(int id) {
        int slot = slotFor(id);
        return slot != -1 && counts[slot] < 99;
    }

    public boolean add(int id) {
        if (!canAdd(id))
            return false;
        int slot = slotFor(id);
        ids[slot] = (byte) id;
        counts[slot]++;
        return true;
    }

    public void remove(int id) {
        removeAt(indexOf(id));
    }

    public void removeAt(int slot) {
        if (--counts[slot] == 0)
            ids[slot] = 127;
    }

    // (id, count) byte pairs in slot order.
    public byte[] toBytes() {
        byte[] data = new byte[ids.length * 2];
        for (int i = 0; i < ids.length; i++) {
            data[i * 2] = ids[i];
            data[i * 2 + 1] = counts[i];
        }
        return data;
    }

    public void fromBytes(byte[] data) {
        reset(data.length / 2);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = data[i * 2];
            counts[i] = data[i * 2 + 1];
        }
    }
}
