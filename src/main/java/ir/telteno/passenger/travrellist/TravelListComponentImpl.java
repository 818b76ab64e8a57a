/*
 * Fills TravelListFragment's session, apiService and picasso fields from an AppComponent. A caller
 * gets a TravelListComponentBuilder from builder(), must call setAppComponent before build, and
 * then calls inject on the fragment. The built instance keeps only the AppComponent and reads from
 * it at each inject.
 */
package ir.telteno.passenger.travrellist;

import dagger.internal.Preconditions;
import ir.telteno.passenger.application.AppComponent;

public final class TravelListComponentImpl implements TravelListComponent {

    private AppComponent appComponent;


    /**
     * The constructor is private, so instances come only from TravelListComponentBuilder.build,
     * which has already checked that appComponent is set.
     */
    private TravelListComponentImpl(TravelListComponentBuilder builder) {

        initialize(builder);
    }

    public static TravelListComponentBuilder builder() {
        return new TravelListComponentBuilder();
    }

    private void initialize(final TravelListComponentBuilder builder) {

        this.appComponent = builder.appComponent;
    }

    @Override
    public void inject(TravelListFragment travelListFragment) {
        injectFragment(travelListFragment);
    }

    /**
     * Sets session, apiService and picasso, in that order, through
     * TravelListFragmentSetters.
     */
    private TravelListFragment injectFragment(TravelListFragment travelListFragment) {
        // Each getter result goes through Preconditions.checkNotNull, so a null from AppComponent
        // stops injection with a NullPointerException carrying this message instead of leaving the
        // field null.
        TravelListFragmentSetters.setSession(travelListFragment, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
        TravelListFragmentSetters.setApiService(travelListFragment, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        TravelListFragmentSetters.setPicasso(travelListFragment, Preconditions.checkNotNull(appComponent.getPicassoInstance(), "Cannot return null from a non-@Nullable component method"));
        return travelListFragment;
    }

    public static final class TravelListComponentBuilder {
        private AppComponent appComponent;

        private TravelListComponentBuilder() {
        }

        @Deprecated
        public TravelListComponentBuilder setModule(TravelListBinder module) {
            Preconditions.checkNotNull(module);
            return this;
        }

        public TravelListComponentBuilder setAppComponent(AppComponent appComponent) {
            // A null argument throws here at once, so build's own check fails only when this
            // setter was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public TravelListComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }

            return new TravelListComponentImpl(this);
        }
    }
}
