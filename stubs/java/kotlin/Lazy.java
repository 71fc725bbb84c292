// Stand-in for kotlin.Lazy: a value computed on first use.
package kotlin;

public interface Lazy<T> {
    T getValue();
}
