package app.checkout;

import java.util.Objects;

import landing.LandingItem;

public class EmptyErrorListener implements g1.q_2.a_2 {
    public final LandingItem stockRequest;

    public EmptyErrorListener(final ProductDetailFragment fragment, final LandingItem stockRequest) {
        this.stockRequest = stockRequest;
    }

    @Override
    public void f(final g1.u error) {
        // A null item throws here; otherwise the error is dropped with no change on screen.
        Objects.requireNonNull(stockRequest);
    }
}
