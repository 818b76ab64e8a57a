/*
 * Supplies the activity held by a CommentModule as a Dagger Factory. The comment component wraps
 * it in DoubleCheck, so the activity is fetched once. If the module returns null, Preconditions
 * throws a NullPointerException with the message below.
 */
package ir.telteno.passenger.Comment;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Provides the module's activity; get() ends in proxyProvideActivity.
 */
public final class CommentActivityFactory implements Factory<CommentActivity> {
  private final CommentModule module;

  public CommentActivityFactory(CommentModule module) {
    this.module = module;
  }

  @Override
  public CommentActivity get() {
    return provideInstance(module);
  }

  public static CommentActivity provideInstance(CommentModule module) {
    return proxyProvideActivity(module);
  }

  public static CommentActivityFactory create(CommentModule module) {
    return new CommentActivityFactory(module);
  }

  public static CommentActivity proxyProvideActivity(CommentModule instance) {
    return Preconditions.checkNotNull(
        instance.provideActivity(),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
