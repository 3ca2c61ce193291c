/*
 * Keeps one process-wide database session. getInstance lazily creates the single instance under
 * double-checked locking, and open creates and opens a DB unless one is already open. Failures go
 * to the launcher callbacks, and close releases the DB. Each failed open clears the opened flag,
 * so open can be tried again.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

import com.badlogic.gdx.Gdx;
import com.talderex.isometricviewer.LauncherCallbacks;

import java.io.IOException;
import java.util.Arrays;

public final class DbSession {

    public static final int FINALIZED_STATE_TAG = 54;
    public static final int VERSION_TAG = 118;

    private static final byte[] versionBytes = {2, 0, 0, 0};
    private static final byte[] flagBytes = {4};
    private byte[] sentinelBytes = new byte[8];
    private DB db;

    private volatile boolean opened = false;

    private DbSession() {
        Arrays.fill(sentinelBytes, (byte) 0xff);
    }

    public void open(String dbPath, boolean create, LauncherCallbacks callbacks) {
        if (opened)
            return;
        try {
            // Set before the attempt so that a repeated call returns early; every catch below
            // clears it again.
            opened = true;
            db = new DB();
            db.open(dbPath, create);
        } catch(IOException ioe) {
            opened = false;
            Gdx.app.error("tester", "db is already opened: " + ioe);
            callbacks.showFatalError();
        } catch(NullPointerException npe) {
            opened = false;
            Gdx.app.error("tester", "db is null");
        } catch (DatabaseCorruptException | NotFoundException ne) {
            opened = false;
            callbacks.showDbCorruptedDialog();
            Gdx.app.error("tester", "open: " + ne.toString());
        }
    }

    /**
     * db is null until open has run.
     */
    public long getHandle() {
        return db.getHandle();
    }

    public boolean isOpen() {
        return opened;
    }

    public void close() {
        // Clearing the flag first means a second close does not close db again.
        if(opened) {
            opened = false;
            db.close();
        }
    }

    /**
     * volatile keeps the unsynchronized first read in getInstance from seeing a partly built
     * instance.
     */
    private static volatile DbSession instance;

    public static DbSession getInstance() {
        if (instance == null) {
            synchronized (DbSession.class) {
                if (instance == null) {
                    instance = new DbSession();
                }
            }
        }
        return instance;
    }
}
