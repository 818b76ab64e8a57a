/*
 * Static setters through which the comment component writes the activity's session, repository and
 * Picasso fields directly, which is why those fields are package-private.
 */
package ir.telteno.passenger.Comment;

import com.squareup.picasso.Picasso;
import ir.telteno.passenger.storage.AppPreferences;

public final class CommentActivityFieldInjector {
  public static void setSession(CommentActivity instance, AppPreferences session) {
    instance.session = session;
  }

  public static void setRepository(CommentActivity instance, CommentRepository repository) {
    instance.repository = repository;
  }

  public static void setPicasso(CommentActivity instance, Picasso picasso) {
    instance.picasso = picasso;
  }
}
