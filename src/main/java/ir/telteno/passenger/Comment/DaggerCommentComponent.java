/*
 * Builds the comment screen's objects from a CommentModule and the application component, then
 * fills a CommentActivity's fields on inject. Builder.build throws IllegalStateException unless
 * both were supplied. The preferences, API service and Picasso come from the application
 * component, each checked against null. Each inject call creates a new CommentRepository holding
 * the activity, API service and preferences.
 */
package ir.telteno.passenger.Comment;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import ir.telteno.passenger.application.AppComponent;

public final class DaggerCommentComponent implements CommentInjector {
  private AppComponent appComponent;

  private Provider<CommentActivity> activityProvider;

  private DaggerCommentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private CommentRepository createCommentRepository() {
    return new CommentRepository(
        activityProvider.get(),
        Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method")
            );
  }

  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
    // DoubleCheck keeps the first result of get, so every repository this component builds sees
    // the same module activity.
    this.activityProvider = DoubleCheck.provider(CommentActivityFactory.create(builder.commentModule));
  }

  @Override
  public void inject(CommentActivity commentActivity) {
    injectCommentActivity(commentActivity);
  }

  private CommentActivity injectCommentActivity(CommentActivity instance) {
    CommentActivityFieldInjector.setSession(instance, Preconditions.checkNotNull(
            appComponent.getPreferences(),
        "Cannot return null from a non-@Nullable component method"
    ));
    // The session set just above and the repository's own session both come from getPreferences.
    CommentActivityFieldInjector.setRepository(instance, createCommentRepository());
    CommentActivityFieldInjector.setPicasso(instance, Preconditions.checkNotNull(
            appComponent.getPicasso(),
        "Cannot return null from a non-@Nullable component method"
    ));
    return instance;
  }

  public static final class Builder {
    private CommentModule commentModule;

    private AppComponent appComponent;

    private Builder() {}

    public CommentInjector build() {
      if (commentModule == null) {
        throw new IllegalStateException(CommentModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCommentComponent(this);
    }

    public Builder commentModule(CommentModule commentModule) {
      // Null is rejected here with NullPointerException, so build's later check only catches a
      // setter that was never called.
      this.commentModule = Preconditions.checkNotNull(commentModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
