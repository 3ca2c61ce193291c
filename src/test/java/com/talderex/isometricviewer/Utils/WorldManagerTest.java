/*
 * Checks WorldManager's two tree helpers in a temporary folder. copyRecursively merges a source
 * tree into a destination that already has files, and it also copies a single file to a path whose
 * parent folders are absent. deleteRecursively removes the destination alone and returns quietly
 * on null.
 */
package com.talderex.isometricviewer.Utils;

import static com.talderex.isometricviewer.Utils.ZipUtilsTest.read;
import static com.talderex.isometricviewer.Utils.ZipUtilsTest.write;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class WorldManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyRecursivelyCopiesTheTreeOverExistingFilesAndDeleteRecursivelyRemovesIt() throws Exception {
        File world = tmp.newFolder("world");
        write(new File(world, "level.dat"), "new");
        write(new File(world, "db/000001.ldb"), "chunks");
        File backup = new File(tmp.getRoot(), "backups/world");
        // The backup already holds an older level.dat and a file the source lacks, so the copy
        // must overwrite the first and keep the second.
        write(new File(backup, "level.dat"), "old");
        write(new File(backup, "extra"), "kept");

        WorldManager.copyRecursively(world, backup);
        assertEquals("new", read(new File(backup, "level.dat")));
        assertEquals("chunks", read(new File(backup, "db/000001.ldb")));
        assertEquals("kept", read(new File(backup, "extra")));
        // The source here is one file, and the folders a/b do not exist yet, so the copy has to
        // create them.
        WorldManager.copyRecursively(new File(world, "level.dat"), new File(tmp.getRoot(), "a/b/level.dat"));
        assertEquals("new", read(new File(tmp.getRoot(), "a/b/level.dat")));

        WorldManager.deleteRecursively(backup);
        assertFalse(backup.exists());
        assertTrue(new File(world, "db/000001.ldb").exists());
        WorldManager.deleteRecursively(null);
    }
}
