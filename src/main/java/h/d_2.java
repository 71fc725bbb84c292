package h;

/**
 * Ordering, equality and hashing all use the packed int b, so the three always agree.
 */
public final class d_2 implements Comparable<d_2> {
    public static final d_2 f;
    private final int c;
    private final int d;
    private final int b;
    private final int e;

    static {
        new a(null);
        f = new d_2(1, 4, 10);
    }

    public static final class a {
        private a() {
        }

        public a(h.s.b.d_2 marker) {
            this();
        }
    }

    public d_2(int major, int minor, int patch) {
        this.c = major;
        this.d = minor;
        this.e = patch;
        this.b = a(major, minor, patch);
    }

    // Packs the three components into one int, one byte each.
    private final int a(int major, int minor, int patch) {
        boolean inRange = false;
        if (0 <= major && major <= 255 && 0 <= minor && minor <= 255 && 0 <= patch && patch <= 255) {
            inRange = true;
        }
        if (inRange) {
            // Example: 1.2.3 packs to 65536 + 512 + 3 = 66051.
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + "." + minor + "." + patch).toString());
    }

    @Override
    public int compareTo(d_2 other) {
        h.s.b.f_2.b(other, "other");
        // This subtraction cannot overflow, because packed values lie between 0 and 16777215.
        return this.b - other.b;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        boolean isVersion = other instanceof d_2;
        Object obj = other;
        if (!isVersion) {
            obj = null;
        }
        d_2 version = (d_2) obj;
        return version != null && this.b == version.b;
    }

    @Override
    public int hashCode() {
        return this.b;
    }

    @Override
    public String toString() {
        return this.c + "." + this.d + "." + this.e;
    }
}
