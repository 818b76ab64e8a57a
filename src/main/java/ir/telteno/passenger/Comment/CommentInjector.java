/*
 * Declares the single method the comment component exposes, which fills a CommentActivity's
 * injected fields.
 */
package ir.telteno.passenger.Comment;

public interface CommentInjector {
    void inject(CommentActivity commentActivity);

}
