import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bag rules the save and the bag rest on: one stack per id up to 99, a full bag, the record bytes. */
public class ItemBagTest {
    @Test
    public void stacksToNinetyNineFullBagRefusesAndBytesComeBack() {
        ItemBag bag = new ItemBag(2);
        for (int i = 0; i < 99; i++) {
            assertTrue(bag.add(30));
        }
        assertFalse(bag.add(30)); // the stack is full, no second stack
        assertEquals(99, bag.getItemCount(0));
        assertEquals(127, bag.getItemId(1));

        assertTrue(bag.add(34));
        assertFalse(bag.add(39)); // no free slot
        assertEquals(2, bag.size());

        bag.remove(30);
        assertTrue(bag.add(30)); // room again on the same stack
        bag.add(34);
        bag.removeAt(1);
        bag.removeAt(1);
        assertEquals(127, bag.getItemId(1)); // emptied slot is free
        assertEquals(1, bag.size());
        assertTrue(bag.add(39));

        byte[] data = bag.toBytes();
        assertArrayEquals(new byte[] {30, 99, 39, 1}, data);
        ItemBag back = new ItemBag(20);
        back.fromBytes(data);
        assertEquals(2, back.getCapacity());
        assertArrayEquals(data, back.toBytes());
        assertFalse(back.add(34)); // the restored bag is full as the saved one was
    }
}
