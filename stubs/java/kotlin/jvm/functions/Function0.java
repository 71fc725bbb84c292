// Stand-in for kotlin.jvm.functions.Function0.
package kotlin.jvm.functions;

public interface Function0<R> {
    R invoke();
}
