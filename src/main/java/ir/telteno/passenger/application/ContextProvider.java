/*
 * Supplies the application Context held by ApplicationModule, checking that it is non-null on
 * every get(); it creates nothing, so the same Context comes back each time.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
  private final ApplicationModule module;

  public ContextProvider(ApplicationModule module) {

    this.module = module;
  }

  @Override
  public Context get() {

    return provideContext(module);
  }

  /**
   * Goes through provideContextInstance, which holds the null check.
   */
  public static Context provideContext(ApplicationModule instance) {

    return provideContextInstance(instance);
  }

  public static ContextProvider create(ApplicationModule module) {

    return new ContextProvider(module);
  }

  public static Context provideContextInstance(ApplicationModule instance) {

    return Preconditions.checkNotNull(
        instance.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
