/*
 * Sets up and puts back server state for the owner tools' tests. addNewVehicle lists a device code
 * in the FleetServer's data, posts the app's add-vehicle form over HTTP and returns the new carId.
 * saveData and restoreData snapshot and restore the whole data set under a lock on it, and Around
 * wraps each test with them as a JUnit rule. find and all search a view tree for views of one
 * type.
 */
package io.carx.CarX;

import standin.server.FleetServer;

/**
 * Helpers of the owner tools' tests (trip sharing, parking scheduler, geofences, expenses): a
 * vehicle just added, the stand-in server's data put back after a test that writes, and views
 * inside the picker widgets.
 */
public final class OwnerToolHelpers {

    private OwnerToolHelpers() {
    }

    /**
     * A vehicle the owner has just added through the add-vehicle path (a scanned device code, then
     * api/addvehicleusingcode): the server gives it no licence or AMC state yet, so screens that drop
     * suspended or AMC-expired vehicles offer it. Call before Phone.signIn(); returns its carId. The device
     * code is one more the owner bought; a test that adds one puts the server's data back afterwards
     * (saveData / restoreData).
     */
    public static String addNewVehicle(String plate) throws Exception {
        FleetServer s = FleetServer.start();
        // Plate "KA01AB1234" gives the code "CXEKA01AB1234", so each plate gets its own code.
        String code = "CXE" + plate;
        // Locks data as saveData and restoreData do, so a snapshot never sees the qrCodes list
        // half-changed.
        synchronized (s.data) {
            com.google.gson.JsonObject qr = new com.google.gson.JsonObject();
            qr.addProperty("code", code);
            qr.addProperty("status", "available");
            qr.addProperty("remark", "");
            qr.addProperty("plan", 0);
            qr.addProperty("acctype", "GPS");
            s.data.getAsJsonArray("qrCodes").add(qr);
        }
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("code", code).add("vno", plate)
                .add("vtype", "car").add("acckey", "ACC-ASHA-0001").build();
        // A plain OkHttpClient posts directly to the app's base URL, with the account key and
        // authorization value of the seeded account.
        okhttp3.Request req = new okhttp3.Request.Builder().url(io.carx.CarX.Retrofit.Retro.BASE_URL + "api/addvehicleusingcode")
                .header("authorization", "tok-asha-1").post(form).build();
        // try-with-resources closes the response; a reply without data or carId throws rather than
        // returning null.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(req).execute()) {
            return com.google.gson.JsonParser.parseString(r.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("carId").getAsString();
        }
    }

    /**
     * Around each test: the stand-in server's data is put back after it, as saveData() found it; with
     * realSpinners, a Spinner reports its selection after layout, with its row view, as on a phone
     * (Robolectric's shadow reports setSelection at once with no view unless told otherwise).
     */
    public static final class Around extends org.junit.rules.ExternalResource {
        private final boolean realSpinners;
        private com.google.gson.JsonObject saved;

        public Around(boolean realSpinners) {
            this.realSpinners = realSpinners;
        }

        @Override
        protected void before() {
            // The snapshot is taken before the test runs, so anything it writes is undone in
            // after().
            saved = saveData();
            if (realSpinners) System.setProperty("robolectric.useRealSpinnerSelection", "true");
        }

        @Override
        protected void after() {
            // The property is cleared before the data is restored, so tests without realSpinners
            // keep Robolectric's immediate selection.
            if (realSpinners) System.clearProperty("robolectric.useRealSpinnerSelection");
            restoreData(saved);
        }
    }

    /** A copy of the stand-in server's whole data set, to put back after a test that writes. */
    public static com.google.gson.JsonObject saveData() {
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            // A deep copy, so later writes to the live data don't change the snapshot.
            return s.data.deepCopy();
        }
    }

    /** Puts the server's data back as saveData() found it, so the tests that follow see the same set. */
    public static void restoreData(com.google.gson.JsonObject saved) {
        // A null snapshot, as when before() never ran, leaves the data as it is.
        if (saved == null) return;
        FleetServer s = FleetServer.start();
        synchronized (s.data) {
            // Keys are copied into a list first, because removing while iterating the live key set
            // would fail; keys the test added are dropped.
            for (String key : new java.util.ArrayList<>(s.data.keySet())) {
                if (!saved.has(key)) s.data.remove(key);
            }
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : saved.entrySet()) {
                // Each saved value goes back as a fresh deep copy, so the snapshot stays untouched
                // and can be restored again; a reference a test took into data earlier no longer
                // belongs to it.
                s.data.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** The first view of this type under root (inside a picker widget's own views), or null. */
    public static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        java.util.List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Searches depth-first with the parent before its children, so find returns the match nearest
     * the root's start. A DatePicker can itself match, but its children are not searched.
     */
    public static <T extends android.view.View> java.util.List<T> all(android.view.View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof android.view.ViewGroup && !(root instanceof android.widget.DatePicker)) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), type));
        }
        return out;
    }
}
