package kotlin;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ordering, equality and hashing all use the packed int version, so the three always agree.
 */
public final class KotlinVersion implements Comparable<KotlinVersion> {
    public static final KotlinVersion CURRENT;
    private final int major;
    private final int minor;
    private final int version;
    private final int patch;

    static {
        CURRENT = new KotlinVersion(1, 4, 10);
    }

    public KotlinVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.version = versionOf(major, minor, patch);
    }

    // Packs the three components into one int, one byte each.
    private final int versionOf(int major, int minor, int patch) {
        if (0 <= major && major <= 255 && 0 <= minor && minor <= 255 && 0 <= patch && patch <= 255) {
            // Example: 1.2.3 packs to 65536 + 512 + 3 = 66051.
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
    }

    @Override
    public int compareTo(KotlinVersion other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // This subtraction cannot overflow, because packed values lie between 0 and 16777215.
        return this.version - other.version;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        KotlinVersion otherVersion = other instanceof KotlinVersion ? (KotlinVersion) other : null;
        return otherVersion != null && this.version == otherVersion.version;
    }

    @Override
    public int hashCode() {
        return this.version;
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
