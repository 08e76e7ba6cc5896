// Stand-in for the Firebase realtime database client (com.firebase.client.Firebase). It reads and
// writes the stand-in server's tree (stubs/server, at firebase_url) over HTTP on one background
// thread, and polls the locations that have listeners while any are left, firing the listeners on
// the main thread when a value changes. ".info/connected" is true while the server answers.
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the real client, which keeps a live connection and a local cache, every read here is a
 * fresh HTTP request and change events come only from polling every POLL_MILLIS, so a listener
 * hears of its own write only after the server returns it.
 */
public class Firebase {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final long POLL_MILLIS = 100;
    private static final int TIMEOUT_MILLIS = 2000;

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firebase stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<Listening> listenings = new CopyOnWriteArrayList<>();
    private static ScheduledFuture<?> polling;

    private final String url;

    public Firebase(String url) {
        this.url = url;
    }

    public Firebase child(String path) {
        return new Firebase(url.endsWith("/") ? url + path : url + "/" + path);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /**
     * A write that fails is dropped, not queued and retried as the real client does while offline;
     * only a listener passed here learns of the failure.
     */
    public void setValue(final Object value, final CompletionListener listener) {
        worker.execute(() -> {
            FirebaseError error = null;
            try {
                request("PUT", JSON.writeValueAsBytes(value));
            } catch (IOException e) {
                error = disconnected(e);
            }
            final FirebaseError result = error;
            if (listener != null) {
                post(() -> listener.onComplete(result, Firebase.this));
            }
        });
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        worker.execute(() -> {
            try {
                final DataSnapshot snapshot = new DataSnapshot(read());
                post(() -> listener.onDataChange(snapshot));
            } catch (final IOException e) {
                post(() -> listener.onCancelled(disconnected(e)));
            }
        });
    }

    public void addValueEventListener(ValueEventListener listener) {
        listen(listener);
    }

    public void addChildEventListener(ChildEventListener listener) {
        listen(listener);
    }

    /** Removes a ValueEventListener or ChildEventListener added to any location. */
    public void removeEventListener(Object listener) {
        synchronized (listenings) {
            for (Listening listening : listenings) {
                if (listening.listener == listener) {
                    listening.active = false;
                    listenings.remove(listening);
                }
            }
            if (listenings.isEmpty() && polling != null) {
                polling.cancel(false);
                polling = null;
            }
        }
    }

    public interface CompletionListener {
        void onComplete(FirebaseError firebaseError, Firebase firebase);
    }

    private void listen(Object listener) {
        synchronized (listenings) {
            listenings.add(new Listening(this, listener));
            if (polling == null) {
                polling = worker.scheduleWithFixedDelay(Firebase::poll, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Read failures are skipped silently, so, unlike the real client, no value or child listener
     * ever gets onCancelled here.
     */
    private static void poll() {
        // One read per location and round; a location the server doesn't answer waits for the next.
        Map<String, Object> values = new HashMap<>();
        for (Listening listening : listenings) {
            try {
                if (!values.containsKey(listening.ref.url)) {
                    values.put(listening.ref.url, listening.ref.read());
                }
                listening.update(values.get(listening.ref.url));
            } catch (IOException ignored) {
            } catch (RuntimeException e) {
                Log.e("Firebase", "poll", e);
            }
        }
    }

    private Object read() throws IOException {
        try {
            return JSON.readValue(request("GET", null), Object.class);
        } catch (IOException e) {
            // Here ".info/connected" is asked of the server, where the real client answers it
            // locally, and a read that fails gives false instead of an error.
            if (url.endsWith("/.info/connected")) {
                return Boolean.FALSE;
            }
            throw e;
        }
    }

    private byte[] request(String method, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + ".json").openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException(method + " " + url + ": HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    private static FirebaseError disconnected(IOException e) {
        return new FirebaseError(FirebaseError.DISCONNECTED, "The server is not answering", e.toString());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One listener on one location, with the value it last saw. */
    private static class Listening {
        final Firebase ref;
        final Object listener;
        volatile boolean active = true;
        private boolean seen;
        private Object last;

        Listening(Firebase ref, Object listener) {
            this.ref = ref;
            this.listener = listener;
        }

        void update(Object value) {
            if (seen && Objects.equals(last, value)) {
                return;
            }
            Map<?, ?> before = children(last);
            seen = true;
            last = value;
            if (listener instanceof ValueEventListener) {
                final DataSnapshot snapshot = new DataSnapshot(value);
                fire(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            final ChildEventListener childListener = (ChildEventListener) listener;
            Map<?, ?> after = children(value);
            String previous = null;
            for (Map.Entry<?, ?> child : after.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(child.getValue());
                final String previousName = previous;
                if (!before.containsKey(child.getKey())) {
                    fire(() -> childListener.onChildAdded(snapshot, previousName));
                } else if (!Objects.equals(before.get(child.getKey()), child.getValue())) {
                    fire(() -> childListener.onChildChanged(snapshot, previousName));
                }
                previous = String.valueOf(child.getKey());
            }
            for (Map.Entry<?, ?> child : before.entrySet()) {
                if (!after.containsKey(child.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getValue());
                    fire(() -> childListener.onChildRemoved(snapshot));
                }
            }
        }

        private void fire(final Runnable event) {
            // A listener removed before the main thread runs the event doesn't get it.
            post(() -> {
                if (active) {
                    event.run();
                }
            });
        }

        private static Map<?, ?> children(Object value) {
            return value instanceof Map ? (Map<?, ?>) value : Collections.emptyMap();
        }
    }
}
