// Stand-in for Realm's (local object store) RealmConfiguration: names the store; the in-memory
// io.realm stand-in keeps one store per configuration path for the life of the process.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;

        public Builder(Context context) {
            this.folder = context.getFilesDir();
        }

        /**
         * A store in memory has no schema on disk to migrate, so there is nothing to delete.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, "default.realm").getAbsolutePath());
        }
    }
}
