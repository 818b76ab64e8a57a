package ir.telteno.passenger.Comment;

/**
 * Provides the module's activity; a() and get() both end in proxyProvideActivity.
 */
public final class CommentActivityFactory implements a.a.b_2<CommentActivity> {
  private final CommentModule module;

  @Override
  public CommentActivity a() {
    return get();
  }

  public CommentActivityFactory(CommentModule module) {
    this.module = module;
  }

  public CommentActivity get() {
    return provideInstance(module);
  }

  public static CommentActivity provideInstance(CommentModule module) {
    return proxyProvideActivity(module);
  }

  public static CommentActivityFactory create(CommentModule module) {
    return new CommentActivityFactory(module);
  }

  /**
   * provideActivity() must not return null; the message states that rule.
   */
  public static CommentActivity proxyProvideActivity(CommentModule instance) {
    return a.a.d_2.a(
        instance.provideActivity(),
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
