/*
 * Persists app state in a private SharedPreferences file named MainPrefs, reached by other classes
 * through the static instance. Image-part lists, and lists of such lists, are Java-serialized,
 * Base64-encoded and stored as strings, while bought part ids are stored as one semicolon-joined
 * string. Both loaders return an empty list when the key is absent or stored as an empty string.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import albetra.core.model.ImagePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesStore {
    /**
     * Static handle read by the runnables and listeners; this class never assigns it, so it has to
     * be set before any of them run.
     */
    public static PreferencesStore instance;
    public SharedPreferences preferences;

    /**
     * MODE_PRIVATE keeps the MainPrefs file readable only by this app.
     */
    public PreferencesStore(Context context) {
        if (this.preferences == null) {
            this.preferences = context.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
        }
    }

    @SuppressWarnings("unchecked")
    public List<ImagePart> loadImageParts(String prefKey) {
        List<ImagePart> savedObject = new ArrayList<>();

        String previouslyEncodedImageGroup = this.preferences.getString(prefKey, "");
        if (TextUtils.isEmpty(previouslyEncodedImageGroup)) {
            return savedObject;
        }

        try {
            // Decodes with Base64.DEFAULT, the flag used when saving, so the line breaks the
            // encoder inserts are accepted.
            byte[] bytes = Base64.decode(previouslyEncodedImageGroup, Base64.DEFAULT);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            ObjectInputStream objectStream = new ObjectInputStream(byteStream);
            // The cast is unchecked: only the outer object is checked to be a List, and elements
            // are not verified as ImagePart until a caller reads them.
            savedObject = (List<ImagePart>) objectStream.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Returns a copy, so callers can change the list without touching the deserialized one.
        return new ArrayList<>(savedObject);
    }


    public List<String> getBoughtUnlockedParts() {
        String previouslyEncodedImageGroup = this.preferences.getString("PREF_BOUGHT_UNLOCKED_PARTS", "");
        if (TextUtils.isEmpty(previouslyEncodedImageGroup)) {
            return new ArrayList<>();
        }
        // Example: a stored "a;b" gives [a, b]; split drops trailing empty strings, so "a;" gives
        // [a].
        String[] entries = previouslyEncodedImageGroup.split(";");
        return new ArrayList<>(Arrays.asList(entries));
    }

    /**
     * Every element must be serializable; if writing fails, encodedImageGroup stays null, and the
     * platform's editor treats a null string as removing the key, so a later load gives an empty
     * list.
     */
    public void saveImageParts(String prefKey, List<ImagePart> values) {
        String encodedImageGroup = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(values);
            // Closing flushes the object stream's buffer into byteStream before its bytes are read
            // out.
            objectStream.close();
            encodedImageGroup = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(prefKey, encodedImageGroup);
        editor.apply();
    }

    /**
     * Uses the same encoding as saveImageParts, here for a list of lists, so the outer list and
     * every inner list must be serializable.
     */
    public void saveImagePartsGroups(String prefKey, List<List<ImagePart>> values) {
        String encodedImageGroups = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(values);
            objectStream.close();
            encodedImageGroups = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(prefKey, encodedImageGroups);
        editor.apply();
    }

    /**
     * Joins ids with ';' so getBoughtUnlockedParts can split them back; an id that contains ';'
     * would come back as two entries, and an empty list is stored as "".
     */
    public void saveBoughtUnlockedParts(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            builder.append(values.get(i));
            // The separator goes only between entries: [a, b, c] becomes "a;b;c".
            if (i + 1 < values.size()) {
                builder.append(";");
            }
        }

        String encodedImageGroups = builder.toString();
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("PREF_BOUGHT_UNLOCKED_PARTS", encodedImageGroups);
        editor.apply();
    }
}
