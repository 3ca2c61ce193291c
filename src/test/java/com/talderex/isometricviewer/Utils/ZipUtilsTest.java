/*
 * Round-trips a small world folder through ZipUtils. zip stores each file under the folder's own
 * name and, with its third argument true, removes the source. unzip, from a path or from a stream,
 * clears what the target folder already held before it extracts. A second case builds an archive
 * by hand to check that entries resolving outside the target are dropped. write and read are
 * shared with other test classes.
 */
package com.talderex.isometricviewer.Utils;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are made first so one call can write a nested path such as db/000001.ldb; the
     * file is returned for chaining.
     */
    public static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void zipPacksTheFolderUnderItsNameAndUnzipReplacesTheTarget() throws Exception {
        File world = tmp.newFolder("world");
        write(new File(world, "level.dat"), "level");
        write(new File(world, "db/000001.ldb"), "chunks");
        String zip = new File(tmp.getRoot(), "world.zip").getPath();
        ZipUtils.zip(world.getPath(), zip, true);
        assertFalse(world.exists());

        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        // Only the two files are listed, with no directory entries; sorting removes any dependence
        // on the order in which zip walked the tree.
        names.sort(null);
        assertEquals(List.of("world/db/000001.ldb", "world/level.dat"), names);

        File out = tmp.newFolder("out");
        // A stale file in the target must be gone after unzip, so the target is replaced rather
        // than merged.
        write(new File(out, "stale/old.txt"), "old");
        ZipUtils.unzip(zip, out.getPath());
        assertFalse(new File(out, "stale").exists());
        assertEquals("level", read(new File(out, "world/level.dat")));
        assertEquals("chunks", read(new File(out, "world/db/000001.ldb")));

        ZipUtils.unzip(new FileInputStream(zip), out.getPath() + "2");
        assertEquals("chunks", read(new File(out.getPath() + "2", "world/db/000001.ldb")));
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheFolder() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // Relative to out, ../evil.txt and out/../../evil2.txt both resolve into its parent
            // folder. dir/ is a directory entry and dir/ok.txt a normal file, each stored with its
            // own name as content.
            for (String name : new String[]{"../evil.txt", "out/../../evil2.txt", "dir/", "dir/ok.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes());
            }
        }
        File out = new File(tmp.getRoot(), "out");
        ZipUtils.unzip(zip.getPath(), out.getPath());
        assertEquals("dir/ok.txt", read(new File(out, "dir/ok.txt")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "evil2.txt").exists());
        assertArrayEquals(new String[]{"dir"}, out.list());
    }
}
