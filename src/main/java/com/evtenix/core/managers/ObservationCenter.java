package com.evtenix.core.managers;

import android.os.Handler;
import android.os.Looper;

import com.evtenix.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registry from string keys to weakly held listeners. Notifications are always delivered on the
 * main thread. A listener that becomes unreachable elsewhere can be collected without being
 * removed, and its entry is then skipped.
 */
public class ObservationCenter {
    /**
     * Every read and write of observersMap synchronizes on this object.
     */
    private final String OBSERVERS_LOCK = "OBSERVERS_LOCK";
    private static ObservationCenter mInstance;
    private HashMap<String, ArrayList<WeakReference<ObserverListener>>> observersMap;
    private Handler mainThreadHandler;

    private ObservationCenter() {
        observersMap = new HashMap<String, ArrayList<WeakReference<ObserverListener>>>();
        // Bound to the main looper, so handleNotification runs on the main thread whichever thread
        // calls notifyObservers.
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static ObservationCenter getInstance() {
        if (mInstance == null) {
            mInstance = new ObservationCenter();
        }
        return mInstance;
    }

    public void removeAllObservers() {
        synchronized (OBSERVERS_LOCK) {
            observersMap.clear();
        }
    }

    public void removeObserver(String key, ObserverListener observer) {
        synchronized (OBSERVERS_LOCK) {

            if(key == null) {
                return;
            }

            try {
                ArrayList<WeakReference<ObserverListener>> observerReferences = observersMap.get(key);
                if(observerReferences == null) {
                    return;
                }

                // A null observer drops every listener registered under the key.
                if (observer == null) {
                    observersMap.remove(key);
                } else {
                    for (int i = 0; i < observerReferences.size(); i++) {
                        WeakReference<ObserverListener> ref = observerReferences.get(i);

                        // Cleared references are skipped here but left in the list.
                        if (ref == null || ref.get() == null) {
                            continue;
                        }

                        ObserverListener observerRef = ref.get();
                        if (observerRef == observer) {
                            observerReferences.remove(i);
                            // Step back so the element shifted into slot i is checked too. An
                            // observer added twice is removed both times.
                            i--;
                        }
                    }
                }

            } catch (Exception ex) {

                // log exception
                Log.e(ex);
            }
        }
    }

    public void addObserver(String key, ObserverListener observer) {
        synchronized (OBSERVERS_LOCK) {
            if(key == null) {
                return;
            }

            try {
                if (observer != null) {
                    ArrayList<WeakReference<ObserverListener>> observerReferences = observersMap.get(key);
                    if (observerReferences == null) {
                        observerReferences = new ArrayList<WeakReference<ObserverListener>>();
                        observersMap.put(key, observerReferences);
                    }
                    // Duplicates are not checked, so an observer added twice is notified twice per
                    // notifyObservers call.
                    observerReferences.add(new WeakReference<ObserverListener>(observer));

                }
            } catch (Exception ex) {
                // log exception
                Log.e(ex);
            }
        }
    }

    /**
     * The lock covers only collecting listeners. Handlers run later on the main thread, and only
     * for a listener still registered under the key then, so one removed after this call (a view
     * that has left the window) does not get it. All listeners receive the same data array.
     */
    public void notifyObservers(final String observerKey, final Object... data) {
        synchronized (OBSERVERS_LOCK) {
            if(observerKey == null) {
                return;
            }

            try {
                ArrayList<WeakReference<ObserverListener>> observerReferences = observersMap.get(observerKey);
                if (observerReferences != null) {

                    for (int i = 0; i < observerReferences.size(); i++) {

                        WeakReference<ObserverListener> ref = observerReferences.get(i);
                        if (ref == null) {
                            continue;
                        }

                        // Take one strong reference so the listener cannot be collected between
                        // the null check and the post.
                        final ObserverListener observer = ref.get();
                        if(observer == null) {
                            continue;
                        }

                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isObserving(observerKey, observer)) {
                                    observer.handleNotification(observerKey, data);
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                // log exception
                Log.e(ex);
            }
        }
    }

    private boolean isObserving(String key, ObserverListener observer) {
        synchronized (OBSERVERS_LOCK) {
            ArrayList<WeakReference<ObserverListener>> observerReferences = observersMap.get(key);
            if (observerReferences != null) {
                for (WeakReference<ObserverListener> ref : observerReferences) {
                    if (ref != null && ref.get() == observer) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    public interface ObserverListener {
        public void handleNotification(String code, Object... data);
    }
}
