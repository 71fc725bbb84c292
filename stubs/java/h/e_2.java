// Stand-in for kotlin.Lazy: a value computed on first use.
package h;

public interface e_2<T> {
    T getValue();
}
