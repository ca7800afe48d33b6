package app.checkout;

/**
 * Errors are ignored, so the current suggestions stay as they are.
 */
public class NoOpErrorListener2 implements g1.q_2.a_2 {
    public NoOpErrorListener2(SearchFragment fragment) {
    }

    @Override
    public void f(g1.u error) {
    }
}
