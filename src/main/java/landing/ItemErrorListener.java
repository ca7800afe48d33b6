package landing;

import g1.q_2;
import g1.u;

/**
 * A failed detail request leaves the item at its default prices. The fragment argument is not
 * kept.
 */
public class ItemErrorListener implements q_2.a_2 {
    public final LandingItem item;

    @Override
    public void f(u error) {
    }

    public ItemErrorListener(LandingFragment fragment, LandingItem item) {
        this.item = item;
    }
}
