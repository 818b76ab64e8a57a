/*
 * Keeps the activity given at construction and returns it to CommentActivityFactory, so the
 * activity itself can be injected into the repository.
 */
package ir.telteno.passenger.Comment;

public class CommentModule {

  private final CommentActivity activity;

  public CommentModule(CommentActivity activity) {
    this.activity = activity;
  }

  public CommentActivity provideActivity() {
    return activity;
  }

}
