package h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VersionAndLazyTest {

    @Test
    public void versionPacksAndOrdersByComponents() {
        assertEquals(66051, new d_2(1, 2, 3).hashCode());
        assertTrue(new d_2(1, 10, 0).compareTo(new d_2(1, 9, 255)) > 0);
        assertEquals(new d_2(1, 4, 10), d_2.f);
        assertEquals("1.4.10", d_2.f.toString());
    }

    @Test
    public void versionOutOfRangeIsRefused() {
        try {
            new d_2(1, 256, 0);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Version components are out of range: 1.256.0", expected.getMessage());
        }
    }

    @Test
    public void addSuppressedSkipsTheThrowableItself() {
        Exception main = new Exception("main");
        Exception other = new Exception("other");
        b.a(main, other);
        b.a(main, main);
        assertEquals(1, main.getSuppressed().length);
        assertEquals(other, main.getSuppressed()[0]);
    }

    @Test
    public void lazyRunsItsInitializerOnce() {
        final int[] runs = {0};
        e_2<String> lazy = g_2.a(() -> "v" + (++runs[0]));
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertFalse(((j_2<String>) lazy).a());
        assertEquals("v1", lazy.getValue());
        assertEquals("v1", lazy.getValue());
        assertEquals(1, runs[0]);
    }
}
