/*
 * Wraps a wishlist callback holder so it can serve as the wishlist name adapter's item click
 * listener.
 */
package app.checkout;

import app.adapter.WishlistNameAdapter;

/**
 * wishlist name callback
 */
public class CallbackAdapter implements WishlistNameAdapter.OnWishlistItemClickListener {
    public final WishlistsFragment.CallbackHolder delegate;

    public CallbackAdapter(WishlistsFragment.CallbackHolder delegate) {
        this.delegate = delegate;
    }

}
