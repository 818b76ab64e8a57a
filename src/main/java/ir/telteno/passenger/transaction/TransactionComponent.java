/*
 * Declares the single injection point that Dagger fills for TransactionListFragment.
 */
package ir.telteno.passenger.transaction;

public interface TransactionComponent {
    void inject(TransactionListFragment transactionListFragment);
}
