/*
 * Stores the app's session values, printers, favorites, orders, recent customer numbers and
 * receipts in the default SharedPreferences of the held Context. Scalar values go through typed
 * getters and setters that commit synchronously and return "", 0 or false for missing keys. Lists
 * are kept as Gson JSON arrays under fixed keys, and each add or remove reads the whole list,
 * edits it in memory and writes it back. Stored favorites that fail to parse or hold an entry
 * without a fragment are deleted from storage when read. The later methods are alternate names
 * that forward to the core ones.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BluetoothEntry;
import com.prilarel.paytren.model.FavoriteModel;
import com.prilarel.paytren.model.RecentNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefsManager {
    /**
     * Every preference read and write goes through this Context; it is set once in the constructor
     * and never checked for null, so a null Context fails on first use.
     */
    Context context;

    public PrefsManager(Context c) {
        this.context = c;
    }

    public String getLanguage() {
        Resources resources = context.getResources();
        // Reads the language code from a copy of the current resources Configuration; if it
        // matches the string from LoginSnackbar.decode, ignoring case, "" is returned instead of
        // the code.
        return new Configuration(resources.getConfiguration()).locale.getLanguage().equalsIgnoreCase(LoginSnackbar.decode("")) ? "" : new Configuration(resources.getConfiguration()).locale.getLanguage();
    }

    public void clearSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each key is removed in its own edit and commit, so every removal is written
        // synchronously before the next one, and all of them finish before the broadcast goes out.
        prefs.edit().remove("PREF_IMEI").commit();
        prefs.edit().remove("PREF_TOKEN").commit();
        prefs.edit().remove("PREF_NAMA").commit();
        prefs.edit().remove("PREF_HP").commit();
        prefs.edit().remove("PREF_LEVEL").commit();
        prefs.edit().remove("PREF_AGENSI").commit();
        prefs.edit().remove("PREF_LOGIN").commit();
        prefs.edit().remove("PREF_TIKET_AIPORT2").commit();
        prefs.edit().remove("PREF_TIKET_AIPORT3").commit();
        prefs.edit().remove("PREF_TIKET_AIRPORTINT").commit();
        prefs.edit().remove("PREF_IDSOURCE").commit();
        // The EXPIRED intent carries PREF_LOGIN=false and goes through LocalBroadcastManager, so
        // only receivers registered in this process get it.
        Intent intent = new Intent("EXPIRED");
        intent.putExtra("PREF_LOGIN",false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void removePref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing an absent key changes nothing; commit writes on the calling thread.
        prefs.edit().remove(key).commit();
    }


    public String getString2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys give "" here, 0 from getLong2 and getInt2, and false from getBoolean2; a
        // key stored under another type makes SharedPreferences throw ClassCastException.
        return prefs.getString(key, "");
    }

    public long getLong2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, 0);
    }

    public int getInt2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    public boolean getBoolean2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // The setters use commit rather than apply, so the value is on disk when they return and
        // the calling thread waits for the write.
        editor.commit();
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putLong(key, value);
        prefEditor.commit();
    }

    public void savePrinters(List<BluetoothEntry> printerList) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // The whole list becomes one JSON array under PREF_PRINTER, replacing any earlier value;
        // this key is separate from LIST_PRINTER, which savePrinterList writes.
        String json = gson.toJson(printerList);
        System.out.println(json);
        prefEditor.putString("PREF_PRINTER", json);
        prefEditor.commit();
    }

    // XORs the characters from the end, alternating between 12 and 61
    public static String xorString(String s) {

        // Index len-1 gets 12, len-2 gets 61, and so on downward; for a 3-character string,
        // indices 2 and 0 use 12 and index 1 uses 61. XOR undoes itself, so calling this twice
        // restores the input, and an empty string gives an empty result.
        int len = s.length();
        char x[] = new char[len];
        while (--len >= 0) {
            x[len] = (char) (s.charAt(len) ^ 12);
            // The second decrement lets an odd-length string stop after index 0 without reading
            // index -1.
            if (--len < 0) {
                break;
            }
            x[len] = (char) (s.charAt(len) ^ 61);
        }
        return new String(x);
    }

    /**
     * An absent PREF_FAVORITES2 gives an empty list. Otherwise the JSON array is parsed, and if
     * any entry has a null fragment the stored key is removed and an empty list returned, so one
     * bad entry discards all favorites.
     */
    public ArrayList<FavoriteModel> getFavorites() {
        JsonKeys jk = new JsonKeys();
        List<FavoriteModel> favorites = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.contains("PREF_FAVORITES2")) {
            String json = prefs.getString("PREF_FAVORITES2", "");
            Gson gson = new Gson();
            try {
                FavoriteModel[] favoriteItems = gson.fromJson(json, FavoriteModel[].class);
                favorites = Arrays.asList(favoriteItems);
                // Arrays.asList is fixed-size, so it is copied into an ArrayList; addFavorite and
                // removeFavorite change the returned list, and the cast at the end depends on this
                // copy.
                favorites = new ArrayList<>(favorites);
                for (int i = 0; i < favorites.size(); i++) {
                    FavoriteModel favoriteModel = favorites.get(i);
                    if (favoriteModel.getFragment()== null) {
                        removePref("PREF_FAVORITES2");
                        setBoolean("", false);
                        return new ArrayList<>();
                    }
                }
            } catch (JsonSyntaxException e) {
                // On malformed JSON the stored favorites are deleted, and the list returned is
                // still the empty one made at the start, because it is reassigned only after a
                // successful parse.
                removePref("PREF_FAVORITES2");
                setBoolean("", false);
                return (ArrayList<FavoriteModel>) favorites;
            }
        } else {
            return new ArrayList<>();
        }

        return (ArrayList<FavoriteModel>) favorites;
    }

    public void saveFavorites(List<FavoriteModel> favorites) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(favorites);
        prefEditor.putString("PREF_FAVORITES2", json);
        prefEditor.commit();
    }

    /**
     * Adds only when isFavorite finds no stored entry with the same fragment (ignoring case) and
     * position, then rewrites the whole list; isFavorite reads storage again, so the JSON is
     * parsed twice per call.
     */
    public void addFavorite(FavoriteModel status) {
        List<FavoriteModel> favorites = getFavorites();
        if (favorites == null)
            favorites = new ArrayList<>();

        for (int i = 0; i < favorites.size(); i++) {
            boolean sama = favorites.get(i).equals(status);
        }

        if (!isFavorite(status)) {
            favorites.add(status);
            saveFavorites(favorites);
        }
    }

    /**
     * A match needs the same fragment, ignoring case, and an equal position; no other field is
     * compared.
     */
    public boolean isFavorite(FavoriteModel fav) {
        boolean rst = false;

        List<FavoriteModel> favorites = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("PREF_FAVORITES2")) {
            Log.e(LoginSnackbar.decode(""), StringDecoder.decode(""));
            String json = prefs.getString("PREF_FAVORITES2", "");
            Gson gson = new Gson();
            try {
                FavoriteModel[] favoriteItems = gson.fromJson(json, FavoriteModel[].class);
                favorites = Arrays.asList(favoriteItems);
                favorites = new ArrayList<>(favorites);
            } catch (JsonSyntaxException ex) {
                removePref("PREF_FAVORITES2");
                setBoolean("", false);
                // Malformed JSON wipes PREF_FAVORITES2 and reports false.
                return false;
            }
            FavoriteModel favoriteModel;
            for (int i = 0; i < favorites.size(); i++) {
                favoriteModel = favorites.get(i);
                if (favoriteModel.getFragment()== null) {
                    removePref("PREF_FAVORITES2");
                    setBoolean("", false);
                    // At the first entry with a null fragment the stored favorites are wiped and
                    // the method returns whatever match was found before that entry.
                    return rst;
                }
                // If fav has a null fragment, equalsIgnoreCase(null) is false, so nothing matches.
                if (favorites.get(i).getFragment().equalsIgnoreCase(fav.getFragment()) &&(favorites.get(i).getPosition()== fav.getPosition())) {
                    rst = true;
                }
            }
        }
        return rst;
    }

    public void removeFavorite(FavoriteModel favorite) {
        // getFavorites always returns a list, so the null check passes and the list is saved back
        // even when nothing matched.
        ArrayList<FavoriteModel> favorites = getFavorites();
        if (favorites != null) {
            int i;

            for (i = 0; i < favorites.size(); i++) {
                // Entries with a null fragment are skipped; matching uses fragment (ignoring case)
                // and position, as in isFavorite.
                if (favorites.get(i).getFragment() != null && favorites.get(i).getFragment().equalsIgnoreCase(favorite.getFragment()) &&  (favorites.get(i).getPosition()==favorite.getPosition())) {
                    favorites.remove(i);
                }
            }
            saveFavorites(favorites);
        }
    }

    public void saveOrders(List<BandaraJsonKeys> favorites) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(favorites);
        // The stored value is replaced entirely; an empty list is saved as "[]" and the key stays
        // present.
        prefEditor.putString("PREF_PEMESANAN", json);
        prefEditor.commit();
    }

    /**
     * Unlike getFavorites, this does not catch JsonSyntaxException, so a malformed stored value
     * throws to the caller; an absent key gives an empty mutable list.
     */
    public ArrayList<BandaraJsonKeys> getOrders() {
        List<BandaraJsonKeys> orders;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        if (prefs.contains("PREF_PEMESANAN")) {
            String json = prefs.getString("PREF_PEMESANAN", null);
            System.out.println(StringDecoder.decode("") + json);
            Gson gson = new Gson();
            BandaraJsonKeys[] favoriteItems = gson.fromJson(json, BandaraJsonKeys[].class);
            orders = Arrays.asList(favoriteItems);
            orders = new ArrayList<>(orders);
        } else {
            return new ArrayList<>();
        }

        return (ArrayList<BandaraJsonKeys>) orders;
    }

    public void addOrder(BandaraJsonKeys status) {
        List<BandaraJsonKeys> favorites = getOrders();
        if (favorites == null)
            favorites = new ArrayList<>();
        // Appends with no duplicate check, so the same order can be stored more than once.
        favorites.add(status);
        saveOrders(favorites);

    }

    public void removeOrder(String status) {
        ArrayList<BandaraJsonKeys> orders = getOrders();
        if (orders != null) {
            int i;

            for (i = 0; i < orders.size(); i++) {
                // Matches on order key, ignoring case; entries with a null key are skipped.
                if (orders.get(i).getOrderKey() != null && orders.get(i).getOrderKey().equalsIgnoreCase(status)) {
                    System.out.println(LoginSnackbar.decode(""));

                    // Stepping i back after the removal keeps the loop on the same index, which
                    // now holds the next element, so adjacent matches are all removed.
                    orders.remove(i--);
                }
            }
            saveOrders(orders);
        }
    }

    public void removeOrderItem(BandaraJsonKeys status) {
        ArrayList<BandaraJsonKeys> orders = getOrders();
        if (orders != null) {
            int i;

            for (i = 0; i < orders.size(); i++) {
                // Same walk as removeOrder, but it matches on the order id taken from the given
                // item.
                if (orders.get(i).getOrderId() != null && orders.get(i).getOrderId().equalsIgnoreCase(status.getOrderId())) {
                    System.out.println(StringDecoder.decode(""));

                    orders.remove(i--);
                }
            }
            saveOrders(orders);
        }
    }

    public ArrayList<RecentNumber> getCustomers() {
        List<RecentNumber> orders;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        if (prefs.contains("PREF_PELANGGAN")) {
            String json = prefs.getString("PREF_PELANGGAN", null);
            // The raw JSON is written to the debug log each time the list is read; an absent key
            // gives an empty mutable list.
            Log.d(StringDecoder.decode(""), json);
            Gson gson = new Gson();
            RecentNumber[] favoriteItems = gson.fromJson(json, RecentNumber[].class);
            orders = Arrays.asList(favoriteItems);
            orders = new ArrayList<>(orders);
        } else {
            return new ArrayList<>();
        }

        return (ArrayList<RecentNumber>) orders;
    }

    public void saveCustomers(List<RecentNumber> favorites) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(favorites);
        prefEditor.putString("PREF_PELANGGAN", json);
        prefEditor.commit();
    }

    public void addCustomer(RecentNumber status) {
        List<RecentNumber> favorites = getCustomers();
        if (favorites == null)
            favorites = new ArrayList<>();
        // A number counts as already stored when it matches an existing number, ignoring case.
        boolean sama = false;
        for (int i = 0; i < favorites.size(); i++) {
            RecentNumber recentNumber = favorites.get(i);
            if (recentNumber.getNumber() == null) {
                // The stored key is removed and the scan stops, but the in-memory list keeps its
                // old entries; with no match before the break, the save below writes them all back
                // with the new one, e.g. stored [A, entry without a number, B] plus C gives [A,
                // entry without a number, B, C].
                removePref("PREF_PELANGGAN");
                break;
            }
            if (favorites.get(i).getNumber().equalsIgnoreCase(status.getNumber())) {
                sama = true;
            }
        }
        if (!sama) {
            favorites.add(status);
            saveCustomers(favorites);
        }
    }

    public void removeCustomer(RecentNumber status) {
        ArrayList<RecentNumber> orders = getCustomers();
        if (orders != null) {
            int i;

            for (i = 0; i < orders.size(); i++) {
                // Compares numbers ignoring case, skips entries with no number, and saves the list
                // back even when nothing was removed.
                if (orders.get(i).getNumber() != null && orders.get(i).getNumber().equalsIgnoreCase(status.getNumber())) {
                    orders.remove(i);
                }
            }
            saveCustomers(orders);
        }
    }

    public void addReceipt(String status) {
        List<String> favorites = getReceipts();
        if (favorites == null)
            favorites = new ArrayList<>();
        // Receipts are appended with no duplicate check, so the same text can appear more than
        // once.
        favorites.add(status);
        saveReceipts(favorites);

    }

    public ArrayList<String> getReceipts() {
        List<String> orders;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


        // PREF_STRUK holds a JSON string array, and the raw JSON is printed to standard output on
        // each read; an absent key gives an empty mutable list.
        if (prefs.contains("PREF_STRUK")) {
            String json = prefs.getString("PREF_STRUK", null);
            System.out.println(LoginSnackbar.decode("") + json);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(json, String[].class);
            orders = Arrays.asList(favoriteItems);
            orders = new ArrayList<>(orders);
        } else {
            return new ArrayList<>();
        }

        return (ArrayList<String>) orders;
    }

    public void saveReceipts(List<String> favorites) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(favorites);
        prefEditor.putString("PREF_STRUK", json);
        prefEditor.commit();
    }

    // The names the other screens use for the members above.

    public String getString(String key) {
        return getString2(key);
    }

    public String get(String key) {
        return getString2(key);
    }

    public String getValue(String key) {
        return getString2(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean2(key);
    }

    /**
     * Unlike getBoolean2, the caller picks the value returned for a missing key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt2(key);
    }

    public void put(String key, String value) {
        setString(key, value);
    }

    public void put(String key, boolean value) {
        setBoolean(key, value);
    }

    public void put(String key, int value) {
        setInt(key, value);
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    public void remove(String key) {
        removePref(key);
    }

    public void clear() {
        // Removes only the session keys listed in clearSession and sends the EXPIRED broadcast;
        // favorites, orders, customers and receipts stay stored.
        clearSession();
    }

    public boolean contains(String key) {
        // True for any stored key, even one whose value is an empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public void addRecentNumber(RecentNumber number) {
        addCustomer(number);
    }

    public void addPrintHistory(String receipt) {
        addReceipt(receipt);
    }

    /** The selected printers, which CetakStrukActivity reads back from LIST_PRINTER. */
    public void savePrinterList(List<BluetoothEntry> printers) {
        // The list is serialized with a new Gson and committed synchronously through setString.
        setString("LIST_PRINTER", new Gson().toJson(printers));
    }

    /** The ticket partner's token, which the flight search screens read from PREF_TIKET_TOKEN. */
    public void saveToken(String token) {
        setString("PREF_TIKET_TOKEN", token);
    }

    public ArrayList<BandaraJsonKeys> getTickets() {
        // Tickets and orders share the PREF_PEMESANAN list, so ticket and order methods see the
        // same entries.
        return getOrders();
    }

    public void saveTickets(List<BandaraJsonKeys> tickets) {
        saveOrders(tickets);
    }

    public void addTicket(BandaraJsonKeys ticket) {
        addOrder(ticket);
    }

    /** Hidden-string holder: returns its argument unchanged. */
    public static String decode(String s) {
        return s;
    }
}
