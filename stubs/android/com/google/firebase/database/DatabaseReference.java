/*
 * Stand-in for the Firebase Realtime Database client: a location in the in-memory tree held by
 * FirebaseDatabase. Reads and writes go straight to that tree; push() makes time-ordered keys.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime = 0;
    private static final int[] lastRandom = new int[12];

    private final FirebaseDatabase database;
    private final String path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : FirebaseDatabase.segments(pathString)) {
            builder.append(builder.length() == 0 ? "" : "/").append(segment);
        }
        return new DatabaseReference(database, builder.toString());
    }

    /** A child with a new key: 8 characters of the time in ms, then 12 random ones (counted up within one ms). */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    public Task<Void> setValue(Object value) {
        setValue(value, null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<String, Object> writes = new LinkedHashMap<>();
        writes.put(path, ClassMapper.toNode(value));
        database.write(writes, this, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    /** Each key may be a path below this location; its value replaces what is there. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(child(entry.getKey()).path, ClassMapper.toNode(entry.getValue()));
        }
        database.write(writes, this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    /** The listener hears no more from this location, not even events already on their way. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    /** The tree is always in memory, so there is nothing to keep in step. */
    public void keepSynced(boolean keepSynced) {
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] chars = new char[20];
        for (int i = 7; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandom[i] == 63; i--) {
                lastRandom[i] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            chars[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(chars);
    }
}
