/*
 * Supplies the fragment held by a TravelInfoModule through a provider. Calls to get pass through
 * provideFragment to provideFragmentChecked, which reads the module's fragment and rejects null.
 */
package ir.telteno.passenger.TravelInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideFragmentFactory implements Factory<TravelInfoFragment> {
  private final TravelInfoModule module;

  public ProvideFragmentFactory(TravelInfoModule module) {

    this.module = module;
  }

  @Override
  public TravelInfoFragment get() {


    return provideFragment(module);
  }


  public static TravelInfoFragment provideFragment(TravelInfoModule instance) {


    return provideFragmentChecked(instance);
  }

  public static ProvideFragmentFactory create(TravelInfoModule instance) {

    return new ProvideFragmentFactory(instance);
  }

  public static TravelInfoFragment provideFragmentChecked(TravelInfoModule instance) {


    // When the module was built with a null fragment, this throws NullPointerException with this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(
        instance.getFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
