// Stand-in for kotlin.jvm.functions.Function0: a is invoke.
package h.s.a;

public interface a<R> {
    R a();
}
