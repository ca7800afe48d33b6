package app.checkout;

public class NoOpErrorListener implements g1.q_2.a_2 {

    public NoOpErrorListener(CartFragment cartFragment) {
        //Nothing to do
    }

    @Override
    public void f(g1.u error) {
        //Nothing to do
    }
}
