/*
 * Assigns a FavoriteListFragment's session, API service, Picasso and remover fields from outside
 * the fragment. FavoriteAdapter reads picasso and FavoriteLoader reads apiService when they are
 * constructed, so these setters must run before the adapter is built.
 */
package ir.telteno.passenger.favorites.list;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class FavoriteFieldInjector {
  public static void setSession(FavoriteListFragment instance, AppPreferences session) {
    instance.session = session;
  }

  public static void setApiService(FavoriteListFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void setPicasso(FavoriteListFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void setRemover(FavoriteListFragment instance, FavoriteRemover remover) {
    instance.remover = remover;
  }
}
