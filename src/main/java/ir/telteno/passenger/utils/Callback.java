/*
 * One-method interface for passing an action with no arguments and no result.
 */
package ir.telteno.passenger.utils;

public interface Callback {
    void execute();
}
