package app.checkout;

import app.adapter.WishlistNameAdapter;

/**
 * wishlist name callback
 */
public class CallbackAdapter implements WishlistNameAdapter.OnWishlistItemClickListener {
    public final WishListFragment.CallbackHolder delegate;

    public CallbackAdapter(WishListFragment.CallbackHolder delegate) {
        this.delegate = delegate;
    }

}
