/*
 * Static setters that write the injected Picasso, preferences and presenter into the fragment's
 * package-private fields. DaggerEditInfoComponent calls them in that order during inject.
 */
package ir.telteno.passenger.setting.EditInfo;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.storage.AppPreferences;

public final class EditInfoFragmentInjector {
  public static void setPicasso(EditInfoFragment editInfoFragment, Picasso picasso) {
    editInfoFragment.picasso = picasso;
  }

  public static void setSession(EditInfoFragment editInfoFragment, AppPreferences session) {
    editInfoFragment.session = session;
  }

  public static void setUserController(EditInfoFragment editInfoFragment,
      EditInfoPresenter userController) {
    editInfoFragment.userController = userController;
  }
}
