/*
 * Manages the app's local SQLite cache of servers, limits, images, flavors, volumes, attachments
 * and addresses. onCreate builds all seven tables through createDatabase. Any change of
 * DB_VERSION, up or down, goes through reset, which drops every table and builds it again, so
 * cached rows are thrown away rather than migrated. getHelper lazily creates one shared instance
 * on the application context and returns it on later calls. onOpen turns on SQLite foreign keys
 * for writable connections, which the addresses table's cascade delete depends on.
 */
package com.dalvilio.cloudmobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

@Instrumented
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and lowering
     * it calls onDowngrade; both wipe all tables. RSSyncAdapter.checkDbVersioning also compares
     * stored preferences against this value, so sync state is cleared together with the data.
     */
    public static final int DB_VERSION = 38;

    public static final String DB_NAME = "rackspace.db";

    /**
     * Cached instance that getHelper sets on its first call; it is null until then.
     */
    public static DbHelper instance;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /* This enforces a singleton on the db helper to prevent problems with
     * multiple database instances.
     */
    public static synchronized DbHelper getHelper(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's context keeps this
            // long-lived instance from pinning an Activity.
            instance = new DbHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The platform calls this only when the database file does not exist yet; the schema lives
        // in createDatabase so that reset can reuse it.
        createDatabase(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled the same way as an upgrade: every table is dropped and recreated
        // empty.
        reset(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reset(db);
    }

    private void createDatabase(SQLiteDatabase db) {
        // A server row is unique per owner, remote id, generation flag and region. ON CONFLICT
        // FAIL aborts a duplicate insert with a constraint error but keeps the changes the same
        // statement made before it. servers_entity_id defaults to -1 when no value is given.
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE servers (_id INTEGER PRIMARY KEY, servers_owner TEXT NOT NULL, servers_region INTEGER NOT NULL, servers_rs_id TEXT NOT NULL, servers_name TEXT NOT NULL, servers_is_first_gen BOOLEAN NOT NULL, servers_status_int INTEGER NOT NULL, servers_status_name TEXT NOT NULL, servers_status_indicator INTEGER NOT NULL, servers_os_indicator INTEGER, servers_ram INTEGER NOT NULL, servers_flavor_rs_id TEXT NOT NULL, servers_flavor_id INTEGER NOT NULL, servers_image_rs_id TEXT, servers_image_id INTEGER, servers_entity_rs_id TEXT, servers_entity_id INTEGER DEFAULT -1, servers_progress INTEGER, UNIQUE (servers_owner, servers_rs_id, servers_is_first_gen, servers_region) ON CONFLICT FAIL);"
        );
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE limits (_id INTEGER PRIMARY KEY, limits_owner TEXT NOT NULL, limits_region INTEGER, limits_total_instances_used INTEGER, limits_total_ram_used INTEGER, limits_max_total_instances INTEGER, limits_max_total_ram_size INTEGER, UNIQUE (limits_owner, limits_region) ON CONFLICT FAIL);"
        );
        // Images are unique per owner, remote id and region only; unlike servers, the first-gen
        // flag is not part of the key.
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE images (_id INTEGER PRIMARY KEY, images_owner TEXT NOT NULL, images_region INTEGER, images_rs_id TEXT NOT NULL, images_name TEXT NOT NULL, images_is_first_gen BOOLEAN NOT NULL, images_status INTEGER, images_min_ram INTEGER DEFAULT 0, images_min_disk INTEGER, images_os_type TEXT, images_os_distro TEXT, images_config_options TEXT, images_os_version TEXT, images_flavor_classes TEXT, images_type INTEGER, images_created_at TEXT, images_visibility INTEGER, images_server_id TEXT, UNIQUE (images_owner, images_rs_id, images_region) ON CONFLICT FAIL);"
        );
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE flavors (_id INTEGER PRIMARY KEY, flavors_owner TEXT NOT NULL, flavors_region INTEGER, flavors_rs_id TEXT NOT NULL, flavors_name TEXT NOT NULL, flavors_is_first_gen BOOLEAN NOT NULL, flavors_disk INTEGER NOT NULL, flavors_ephemeral INTEGER DEFAULT 0, flavors_ram INTEGER, flavors_vcpus INTEGER, flavors_network_bandwith INTEGER DEFAULT 0,  flavors_retired BOOLEAN DEFAULT 0, flavors_policy_class TEXT, flavors_disk_io TEXT, flavors_class TEXT, UNIQUE (flavors_owner, flavors_rs_id, flavors_region) ON CONFLICT FAIL);"
        );
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE volumes (_id INTEGER PRIMARY KEY, volumes_owner TEXT NOT NULL, volumes_rs_id TEXT NOT NULL, volumes_name TEXT NOT NULL, volumes_status TEXT NOT NULL, volumes_region INTEGER, volumes_availability_zone TEXT NOT NULL, volumes_bootable BOOLEAN DEFAULT 0, volumes_image_id TEXT, volumes_volume_type TEXT NOT NULL, volumes_display_description TEXT NOT NULL, volumes_encrypted BOOLEAN DEFAULT 0, volumes_size INTEGER, UNIQUE (volumes_owner, volumes_rs_id, volumes_region) ON CONFLICT FAIL);"
        );
        // Attachments have no owner column, so their rows are not tied to an account. Uniqueness
        // covers only the server and volume pair.
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE attachments (_id INTEGER PRIMARY KEY, attachments_rs_id TEXT NOT NULL, attachments_server_rs_id TEXT NOT NULL, attachments_volume_rs_id TEXT NOT NULL, UNIQUE (attachments_server_rs_id, attachments_volume_rs_id) ON CONFLICT FAIL);"
        );
        // Addresses point at the local servers._id, not at the remote id. The cascade removes a
        // server's addresses only while foreign keys are enabled, which onOpen does.
        SQLiteInstrumentation.execSQL(db,
                "CREATE TABLE addresses (_id INTEGER PRIMARY KEY, addresses_name TEXT NOT NULL, addresses_owner TEXT NOT NULL, addresses_server_id INTEGER NOT NULL, addresses_value TEXT NOT NULL, addresses_version INTEGER NOT NULL, FOREIGN KEY(addresses_server_id) REFERENCES servers(_id) ON DELETE CASCADE);"
        );
    }

    private void reset(SQLiteDatabase db) {
        // IF EXISTS lets reset succeed even when an older schema lacks one of these tables.
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS servers;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS limits;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS images;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS flavors;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS volumes;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS addresses;");
        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS attachments;");

        // Recreating in the same callback leaves the database at the new version with the full
        // current schema.
        createDatabase(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite keeps foreign key enforcement off by default and sets it per connection, so it
        // has to be enabled on each open; here that is done only for writable handles.
        if (!db.isReadOnly()) {
            SQLiteInstrumentation.execSQL(db, "PRAGMA foreign_keys=ON;");
        }
    }

}
