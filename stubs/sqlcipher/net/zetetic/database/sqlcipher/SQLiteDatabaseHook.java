/*
 * Stand-in for sqlcipher-android's SQLiteDatabaseHook, over android.database.sqlite, with no
 * encryption. The real library ships native code for Android devices only, which does not load on
 * the JVM (Robolectric). Written from the app's callers: only the members they use.
 */
package net.zetetic.database.sqlcipher;

/**
 * Called by SQLiteOpenHelper each time it opens a connection. There is no key here, so preKey and
 * postKey run one after the other, before onCreate/onUpgrade.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteConnection connection);

    void postKey(SQLiteConnection connection);
}
