/*
 * Supplies the AppPreferences instance for the app component: get() resolves the application
 * Context and passes it to NetworkModule.provideSessionManager, which builds a new AppPreferences
 * each call. AppComponentImpl wraps it in DoubleCheck, so getPreferences() and the About screen's
 * session field receive one shared object.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import ir.telteno.passenger.storage.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionManagerProvider implements Factory<AppPreferences> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  public SessionManagerProvider(
      NetworkModule networkModule, Provider<Context> contextProvider) {

    this.networkModule = networkModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPreferences get() {

    return provideSessionManagerFromProvider(networkModule, contextProvider);
  }

  public static AppPreferences provideSessionManagerFromProvider(
      NetworkModule instance,
      Provider<Context> contextProvider) {

    return provideSessionManager(instance, contextProvider.get());
  }

  public static SessionManagerProvider create(
      NetworkModule networkModule, Provider<Context> contextProvider) {

    return new SessionManagerProvider(networkModule, contextProvider);
  }

  public static AppPreferences provideSessionManager(
      NetworkModule instance, Context context) {

    // A null AppPreferences from the module is rejected with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        instance.provideSessionManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
