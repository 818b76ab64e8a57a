/*
 * Persists tokens, profile fields, travel and update details and assorted flags as key/value pairs
 * in one private SharedPreferences file named appData. Each setter opens an editor, writes one key
 * and commits synchronously, so the value is on disk before the setter returns. Getters read back
 * with per-key defaults of null, empty string, 0 or false when a key is absent. clear wipes every
 * key, after which all getters return those defaults.
 */
package ir.telteno.passenger.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class AppPreferences {

    /**
     * Kept so that clear and getAppVersion can reach the preferences file and the package manager
     * again after construction.
     */
    private Context context;
    /**
     * All reads and writes go through this handle to the appData file.
     */
    private SharedPreferences preferences;

    public AppPreferences(Context context)
    {
        this.context = context;
        // SharedPreferences obtained by name are shared within the process, so separate
        // AppPreferences objects see each other's writes.
        preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
    }

    public void setToken(String token)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("token", token);
        // commit writes synchronously and returns a success flag that is ignored here. Every
        // setter below follows the same edit, put, commit pattern, so each call blocks on disk
        // I/O.
        preferencesEditor.commit();
    }

    public void setNotifyToken(String token)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("notify_token", token);
        preferencesEditor.commit();
    }

    public String getNotifyToken()
    {
        // Returns null, not an empty string, when unset, unlike most string getters here.
        return preferences.getString("notify_token", null);
    }


    /**
     * Returns null when no token was ever stored or after clear; callers must check before use.
     */
    public String getToken()
    {
        return preferences.getString("token", null);
    }

    public void setWallet(int wallet)
    {
        // Negative amounts are dropped silently and the previous balance stays. For example, after
        // setWallet(120), a call to setWallet(-5) leaves getWallet at 120, while setWallet(0)
        // stores 0.
        if(wallet >= 0) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("wallet", wallet);
            preferencesEditor.commit();
        }
    }


    public int getWallet()
    {
        // Reads 0 both when nothing was stored and after clear, so zero does not prove a saved
        // balance.
        return preferences.getInt("wallet", 0);
    }

    public void setRegisterState(int state)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // Stored as an int; getRegisterState reads 0 when nothing was saved.
        preferencesEditor.putInt("RegisterState", state);
        preferencesEditor.commit();
    }

    public void setName(String name)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("name", name);
        preferencesEditor.commit();
    }

    public void setNotifyId(int id)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt("notifyId", id);
        preferencesEditor.commit();
    }


    /**
     * Stored as a string; getId returns null when absent.
     */
    public void setId(String id)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("id", id);
        preferencesEditor.commit();
    }

    public void setAddress(String address)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("address", address);
        preferencesEditor.commit();
    }

    public void setInviteCode(String invite_code)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("invite_code", invite_code);
        preferencesEditor.commit();
    }

    public void setPrimaryInviteCodeMessage(String message)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("primary_invite_code_message", message);
        preferencesEditor.commit();
    }

    public void setShareInviteCodeMessage(String message)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("share_invite_code_message", message);
        preferencesEditor.commit();
    }

    public String getPrimaryInviteCodeMessage()
    {
        // Returns an empty string when unset, so callers cannot tell an unsaved message from an
        // empty one.
        return preferences.getString("primary_invite_code_message", "");
    }

    public String getShareInviteCodeMessage()
    {
        return preferences.getString("share_invite_code_message", "");
    }

    public void setEmail(String email)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("email", email);
        preferencesEditor.commit();
    }


    public void setPhoneNumberEnteredForCode(String phoneNumber)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("PhoneNumberEnteredForCode", phoneNumber);
        preferencesEditor.commit();
    }



    public void setSupportPhoneNumber(String number)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("support_phone_number", number);
        preferencesEditor.commit();
    }

    public void setTravelId(String id)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("travel_id", id);
        preferencesEditor.commit();
    }


    public void setTravelState(String travelState)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("travel_state", travelState);
        preferencesEditor.commit();
    }

    public String getTravelId()
    {
        // Returns null when no travel id is stored. travel_state is a separate key and is left
        // untouched when this id is set.
        return preferences.getString("travel_id", null);
    }


    /**
     * Persisted rather than held in memory, so the flag survives process restarts until it is
     * overwritten or cleared.
     */
    public void setMainActivityShowing(boolean status)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("MainActivityShowing", status);
        preferencesEditor.commit();
    }


    /**
     * Overwrites rather than increments; to add to the count, read getUpdateCount first and add to
     * it.
     */
    public void setUpdateCount(int updateCount)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt("update_count", updateCount);
        preferencesEditor.commit();
    }

    public void setUserPic(String pic)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("user_pic", pic);
        preferencesEditor.commit();
    }

    public boolean isMainActivityShowing()
    {
        // Returns false when never written or after clear.
        return preferences.getBoolean("MainActivityShowing", false);
    }

    public String getUserPic()
    {
        return preferences.getString("user_pic", "");
    }

    public String getInviteCode()
    {
        return preferences.getString("invite_code", "");
    }

    public int getUpdateCount()
    {
        // Returns 0 when never set, the same as a stored zero.
        return preferences.getInt("update_count", 0);
    }

    public String getName()
    {
        return preferences.getString("name", "");
    }


    public String getId()
    {
        // Returns null when unset, while getName returns an empty string.
        return preferences.getString("id", null);
    }

    public int getNotifyId()
    {
        return preferences.getInt("notifyId", 0);
    }

    public String getTravelState()
    {
        // Returns null when unset. It is written independently of travel_id, so either may be
        // present without the other.
        return preferences.getString("travel_state", null);
    }

    public String getPhoneNumberEnteredForCode()
    {
        return preferences.getString("PhoneNumberEnteredForCode", null);
    }

    public String getInviteNumberEnteredForCode() {
        return preferences.getString("InviteNumberEnteredForCode", null);
    }

    public void setUpdateSize(String updateSize)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("update_size", updateSize);
        preferencesEditor.commit();
    }


    public void setUpdatePackageName(String updatePackage)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("update_package_name", updatePackage);
        preferencesEditor.commit();
    }

    public String getUpdateSize()
    {
        return preferences.getString("update_size", "");
    }

    public int getRegisterState()
    {
        return preferences.getInt("RegisterState",0);
    }

    public void clear()
    {
        // The handle is fetched again by name before wiping; it refers to the same appData file,
        // so other instances see the cleared state.
        preferences = context.getSharedPreferences("appData", Context.MODE_PRIVATE);
        // Removes every key in one commit, including the wallet, the tokens and all boolean flags.
        preferences.edit().clear().commit();
    }

    public boolean isOldRemoved()
    {
        // Stays false until setOldRemoved(true); clear resets it to false.
        return preferences.getBoolean("is_old_removed",false);
    }

    public void setOldRemoved(boolean status)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("is_old_removed", status);
        preferencesEditor.commit();
    }

    public void setNotifyState(String status)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("notify_state", status);
        preferencesEditor.commit();
    }

    public String getNotifyState()
    {
        return preferences.getString("notify_state","");
    }

    public void setSex(String sex)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("sex", sex);
        preferencesEditor.commit();
    }

    public void setFestival(boolean festival)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("festival", festival);
        preferencesEditor.commit();
    }

    public boolean isFestival() {
        // Returns false until setFestival(true) has been committed.
        return preferences.getBoolean("festival", false);
    }


    public void setDelivery(boolean isDelivery) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // Stored under is_payk, which isPayk reads back; the setter and getter names differ but
        // share this key.
        preferencesEditor.putBoolean("is_payk", isDelivery);
        preferencesEditor.commit();
    }

    public boolean isPayk() {
        return preferences.getBoolean("is_payk", false);
    }

    public boolean isTruck() {
        return preferences.getBoolean("is_truck", false);
    }

    public void setKey(String key) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("key", key);
        preferencesEditor.commit();
    }

    public String getKey() {
        // When no key was saved, the fixed default string is returned instead of null.
        return preferences.getString("key","YOUR_PLACES_API_KEY");
    }

    public void setAccountNoticeKey(String key) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("account_notice_key", key);
        preferencesEditor.commit();
    }

    public String getAccountNoticeKey() {
        return preferences.getString("account_notice_key", "");
    }

    public int getAppVersion() {
        try {
            // versionCode comes from the installed package info; flags value 0 requests no extra
            // data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, 0 is returned, which callers cannot tell apart from a
            // real version code of 0.
            return 0;
        }
    }

}
