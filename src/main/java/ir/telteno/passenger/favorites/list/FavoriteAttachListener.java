/*
 * Declares one callback that receives a FavoriteListFragment once it is attached.
 */
package ir.telteno.passenger.favorites.list;

public interface FavoriteAttachListener {
    void onFragmentAttached(FavoriteListFragment fragment);
}
