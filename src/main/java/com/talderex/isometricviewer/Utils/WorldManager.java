/*
 * Keeps a map of the worlds found under one directory, from display name to folder name, built by
 * scanning the subfolders at construction and again on reload. A subfolder counts as a world when
 * it holds a levelname.txt whose first line gives the display name; failing that, a level.dat
 * makes it a world named after the folder. The private helpers convert between a LevelData and an
 * org.a.a.c_2 built from a list of org.a.a.p elements: toCompound writes 25 fixed fields and
 * fromCompound reads them back by name. The static helpers copy or delete whole directory trees.
 */
package com.talderex.isometricviewer.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WorldManager {
    public static final byte[] VERSION_HEADER = {4, 0, 0, 0};
    /**
     * Root directory scanned by the constructor and by every reload.
     */
    private File worldsDir;
    /**
     * Display name to folder name; a later folder with the same display name replaces the earlier
     * entry.
     */
    private HashMap<String, String> worldNames;

    public WorldManager(String worldsDirectory) {
        worldsDir = new File(worldsDirectory);
        worldNames = new HashMap<>();

        // Scanning here means getWorldNames is already filled as soon as the object exists.
        scanWorlds(worldsDir);
    }

    private String readLevelName(org.a.a.c_2 root) {
        // Walks root.a() and stops at the first element whose f() equals "LevelName" exactly.
        Iterator iterator = root.a().iterator();

        // Returned unchanged when no element matches.
        String levelName = "Level not found";

        while (iterator.hasNext()) {
            org.a.a.p tag = ((org.a.a.p) iterator.next());

            if (tag.f().equals("LevelName")) {
                // The match is cast to org.a.a.o, the class toCompound writes LevelName with; an
                // element of any other class under that name throws ClassCastException.
                levelName = ((org.a.a.o) tag).a();
                break;
            }
        }

        return levelName;
    }

    private org.a.a.c_2 toCompound(LevelData data, String levelName) {
        // Sized for the 25 fields added below.
        List<org.a.a.p> list = new ArrayList<>(25);

        // Each field uses the same class that fromCompound casts it back to: int fields use h,
        // long fields j, float fields f, byte fields b_2 and the name o. A field added or retyped
        // here must be changed there too.
        list.add(new org.a.a.h("DayCycleStopTime", data.getDayCycleStopTime()));
        list.add(new org.a.a.h("GameType", data.getGameType()));
        list.add(new org.a.a.j("LastPlayed", data.getLastPlayed()));
        // The name comes from the levelName parameter rather than from data.getLevelName(), so the
        // caller decides what name is stored.
        list.add(new org.a.a.o("LevelName", levelName));
        list.add(new org.a.a.h("Platform", data.getPlatform()));
        list.add(new org.a.a.j("RandomSeed", data.getRandomSeed()));
        list.add(new org.a.a.j("SizeOnDisk", data.getSizeOnDisk()));
        list.add(new org.a.a.h("SpawnX", data.getSpawnX()));
        list.add(new org.a.a.h("SpawnY", data.getSpawnY()));
        list.add(new org.a.a.h("SpawnZ", data.getSpawnZ()));
        list.add(new org.a.a.h("StorageVersion", data.getStorageVersion()));
        list.add(new org.a.a.j("Time", data.getTime()));
        list.add(new org.a.a.h("Dimension", data.getDimension()));
        list.add(new org.a.a.h("Generator", data.getGenerator()));
        list.add(new org.a.a.h("LimitedWorldOriginX", data.getLimitedWorldOriginX()));
        list.add(new org.a.a.h("LimitedWorldOriginY", data.getLimitedWorldOriginY()));
        list.add(new org.a.a.h("LimitedWorldOriginZ", data.getLimitedWorldOriginZ()));
        list.add(new org.a.a.j("currentTick", data.getCurrentTick()));
        list.add(new org.a.a.b_2("hasBeenLoadedInCreative", data.getHasBeenLoadedInCreative()));
        list.add(new org.a.a.f("lightningLevel", data.getLightningLevel()));
        list.add(new org.a.a.h("lightningTime", data.getLightningTime()));
        list.add(new org.a.a.f("rainLevel", data.getRainLevel()));
        list.add(new org.a.a.h("rainTime", data.getRainTime()));
        list.add(new org.a.a.b_2("spawnMobs", data.getSpawnMobs()));
        list.add(new org.a.a.j("worldStartCount", data.getWorldStartCount()));

        // The root is built with an empty name around the list.
        return new org.a.a.c_2("", list);
    }

    /**
     * A null argument is ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null) return;

        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // A folder that cannot be listed is skipped, so the rest of the tree is still deleted.
            if (children == null) children = new File[0];

            for (File child : children)
                WorldManager.deleteRecursively(child);
        }

        // Children are removed first because File.delete removes only empty directories.
        dir.delete();
    }

    /**
     * Copies one file or a whole tree. Missing destination directories are created, and an
     * existing file at a destination path is overwritten, since FileOutputStream truncates it.
     */
    public static void copyRecursively(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists()) {
                // mkdirs returning false means the directory could not be created, and the copy
                // stops with an IOException.
                if (!destination.mkdirs()) {
                    throw new IOException("Cannot create dir " + destination.getAbsolutePath());
                }
            }

            // Each child is copied under the same name beneath destination, recursing into
            // subfolders.
            String[] children = source.list();

            for (int i = 0; i < children.length; i++) {
                copyRecursively(new File(source, children[i]), new File(destination, children[i]));
            }
        } else {
            // The file's parent folders are created first because FileOutputStream cannot create
            // them.
            File parent = destination.getParentFile();

            if (parent != null) {
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                    }
                }
            }

            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(destination);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;

            // read returns -1 at the end of the file; each pass moves at most the 1024 bytes of
            // the buffer.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);

            in.close();
            out.close();
        }
    }

    private LevelData fromCompound(org.a.a.c_2 root) {
        // Starts from defaults, so any field absent from root keeps them: dayCycleStopTime stays
        // -1, other numbers 0 and levelName null.
        LevelData data = new LevelData();

        Iterator iterator = root.a().iterator();

        // Names are matched exactly and case-sensitively, and when a name occurs twice the later
        // element's value wins.
        while (iterator.hasNext()) {
            org.a.a.p tag = ((org.a.a.p) iterator.next());
            String name = tag.f();

            // Each cast must match the element's real class, or a ClassCastException ends the
            // whole read.
            if (name.equals("DayCycleStopTime"))
                data.setDayCycleStopTime(((org.a.a.h) tag).a().intValue());

            else if (name.equals("GameType"))
                data.setGameType(((org.a.a.h) tag).a().intValue());

            else if (name.equals("LastPlayed"))
                data.setLastPlayed(((org.a.a.j) tag).a().longValue());

            else if (name.equals("LevelName"))
                data.setLevelName(((org.a.a.o) tag).a());

            else if (name.equals("Platform"))
                data.setPlatform(((org.a.a.h) tag).a().intValue());

            else if (name.equals("RandomSeed"))
                data.setRandomSeed(((org.a.a.j) tag).a().longValue());

            else if (name.equals("SizeOnDisk"))
                data.setSizeOnDisk(((org.a.a.j) tag).a().longValue());

            else if (name.equals("SpawnX"))
                data.setSpawnX(((org.a.a.h) tag).a().intValue());

            else if (name.equals("SpawnY"))
                data.setSpawnY(((org.a.a.h) tag).a().intValue());

            else if (name.equals("SpawnZ"))
                data.setSpawnZ(((org.a.a.h) tag).a().intValue());

            else if (name.equals("StorageVersion"))
                data.setStorageVersion(((org.a.a.h) tag).a().intValue());

            else if (name.equals("Time"))
                data.setTime(((org.a.a.j) tag).a().longValue());

            else if (name.equals("Dimension"))
                data.setDimension(((org.a.a.h) tag).a().intValue());

            else if (name.equals("Generator"))
                data.setGenerator(((org.a.a.h) tag).a().intValue());

            else if (name.equals("LimitedWorldOriginX"))
                data.setLimitedWorldOriginX(((org.a.a.h) tag).a().intValue());

            else if (name.equals("LimitedWorldOriginY"))
                data.setLimitedWorldOriginY(((org.a.a.h) tag).a().intValue());

            else if (name.equals("LimitedWorldOriginZ"))
                data.setLimitedWorldOriginZ(((org.a.a.h) tag).a().intValue());

            else if (name.equals("currentTick"))
                data.setCurrentTick(((org.a.a.j) tag).a().longValue());

            else if (name.equals("hasBeenLoadedInCreative"))
                data.setHasBeenLoadedInCreative(((org.a.a.b_2) tag).a().byteValue());

            else if (name.equals("lightningLevel"))
                data.setLightningLevel(((org.a.a.f) tag).a().floatValue());

            else if (name.equals("lightningTime"))
                data.setLightningTime(((org.a.a.h) tag).a().intValue());

            else if (name.equals("rainLevel"))
                data.setRainLevel(((org.a.a.f) tag).a().floatValue());

            else if (name.equals("rainTime"))
                data.setRainTime(((org.a.a.h) tag).a().intValue());

            else if (name.equals("spawnMobs"))
                data.setSpawnMobs(((org.a.a.b_2) tag).a().byteValue());

            else if (name.equals("worldStartCount"))
                data.setWorldStartCount(((org.a.a.j) tag).a().longValue());

            else {
                // An element with any other name is printed and kept as it is in unhandledTags.
                System.out.println("Unhandled level tag: " + name + ":" + tag);
                data.getUnhandledTags().add(tag);
            }
        }

        return data;
    }

    private boolean scanWorlds(File dir) {
        boolean worldsExist = false;

        // listFiles returns null when dir does not exist or cannot be read.
        File[] files = dir.listFiles();

        // mkdir creates only the last path element, and a directory made here adds no worlds on
        // this pass; a later reload can find some.
        if (files == null)
            dir.mkdir();

        // Only subfolders are examined, and plain files at this level are ignored.
        if (files != null && files.length != 0)
            for (File file : files) {
                if (file.isDirectory()) {
                    File levelNameFile = new File(file, "levelname.txt");
                    // When a levelname.txt exists, it alone decides the entry, even if level.dat
                    // is missing.
                    if (levelNameFile.exists()) {
                        try {
                            BufferedReader reader = new BufferedReader(new FileReader(levelNameFile));
                            // Only the first line is used. An empty file gives null, and the
                            // folder is then skipped without a check for level.dat.
                            String levelName = reader.readLine();

                            if (levelName != null) {
                                // For example, a folder w1 whose levelname.txt begins with "My
                                // World" adds the entry "My World" -> "w1".
                                worldNames.put(levelName, file.getName());
                                worldsExist = true;
                            }

                            reader.close();
                        } catch (FileNotFoundException e) {
                            com.badlogic.gdx.Gdx.app.log("Err", "File not found");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a levelname.txt, a level.dat makes the folder a world listed
                        // under its own name.
                        if (new File(file, "level.dat").exists()) {
                            worldNames.put(file.getName(), file.getName());
                            worldsExist = true;
                        }
                    }
                }
            }
        // True when at least one world was added on this pass.
        return worldsExist;
    }

    public HashMap<String, String> getWorldNames() {
        // Returns the live map, so a later reload changes what callers already hold.
        return worldNames;
    }

    public void reload() {
        // Clearing first drops worlds whose folders have since gone; the rescan then adds the
        // current ones.
        if (worldNames != null && worldNames.size() > 0)
            worldNames.clear();

        scanWorlds(worldsDir);
    }

    /**
     * Holder for the fields that fromCompound reads. As a non-static inner class, each instance
     * belongs to a WorldManager.
     */
    private class LevelData {
        /**
         * dayCycleStopTime starts at -1, the value a root without DayCycleStopTime leaves in
         * place; every other number starts at 0.
         */
        private int dayCycleStopTime = -1, gameType, limitedWorldOriginX, limitedWorldOriginY,
                limitedWorldOriginZ, lightningTime, platform, rainTime, spawnX, spawnY, spawnZ,
                storageVersion, dimension = 0, generator = 0;

        private long lastPlayed, randomSeed, sizeOnDisk, time, worldStartCount, currentTick;

        private String levelName;

        private byte hasBeenLoadedInCreative, spawnMobs;

        private float lightningLevel, rainLevel;

        /**
         * Holds the elements that fromCompound did not recognise, in the order they were met.
         */
        private List<Object> unhandledTags = new ArrayList<>();

        public byte getSpawnMobs() {
            return spawnMobs;
        }

        public int getStorageVersion() {
            return storageVersion;
        }

        public String getLevelName() {
            return levelName;
        }

        public int getGenerator() {
            return generator;
        }

        public int getLimitedWorldOriginY() {
            return limitedWorldOriginY;
        }

        public long getLastPlayed() {
            return lastPlayed;
        }

        public int getLimitedWorldOriginZ() {
            return limitedWorldOriginZ;
        }

        public long getRandomSeed() {
            return randomSeed;
        }

        public long getTime() {
            return time;
        }

        public long getSizeOnDisk() {
            return sizeOnDisk;
        }

        public int getLimitedWorldOriginX() {
            return limitedWorldOriginX;
        }

        public int getRainTime() {
            return rainTime;
        }

        public byte getHasBeenLoadedInCreative() {
            return hasBeenLoadedInCreative;
        }

        public int getGameType() {
            return gameType;
        }

        public int getSpawnZ() {
            return spawnZ;
        }

        public long getCurrentTick() {
            return currentTick;
        }

        public int getPlatform() {
            return platform;
        }

        public float getLightningLevel() {
            return lightningLevel;
        }

        public int getSpawnY() {
            return spawnY;
        }

        public float getRainLevel() {
            return rainLevel;
        }

        public int getSpawnX() {
            return spawnX;
        }

        /**
         * Returns the live list that fromCompound appends to.
         */
        public List<Object> getUnhandledTags() {
            return unhandledTags;
        }

        public int getLightningTime() {
            return lightningTime;
        }

        public long getWorldStartCount() {
            return worldStartCount;
        }

        public int getDimension() {
            return dimension;
        }

        public int getDayCycleStopTime() {
            return dayCycleStopTime;
        }

        public void setHasBeenLoadedInCreative(byte hasBeenLoadedInCreative) {
            this.hasBeenLoadedInCreative = hasBeenLoadedInCreative;
        }

        public void setLightningLevel(float lightningLevel) {
            this.lightningLevel = lightningLevel;
        }

        public void setDayCycleStopTime(int dayCycleStopTime) {
            this.dayCycleStopTime = dayCycleStopTime;
        }

        public void setLastPlayed(long lastPlayed) {
            this.lastPlayed = lastPlayed;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setSpawnMobs(byte spawnMobs) {
            this.spawnMobs = spawnMobs;
        }

        public void setRainLevel(float rainLevel) {
            this.rainLevel = rainLevel;
        }

        public void setDimension(int dimension) {
            this.dimension = dimension;
        }

        public void setRandomSeed(long randomSeed) {
            this.randomSeed = randomSeed;
        }

        public void setGameType(int gameType) {
            this.gameType = gameType;
        }

        public void setSizeOnDisk(long sizeOnDisk) {
            this.sizeOnDisk = sizeOnDisk;
        }

        public void setGenerator(int generator) {
            this.generator = generator;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public void setCurrentTick(long currentTick) {
            this.currentTick = currentTick;
        }

        public void setSpawnX(int spawnX) {
            this.spawnX = spawnX;
        }

        public void setWorldStartCount(long worldStartCount) {
            this.worldStartCount = worldStartCount;
        }

        public void setSpawnY(int spawnY) {
            this.spawnY = spawnY;
        }

        public void setSpawnZ(int spawnZ) {
            this.spawnZ = spawnZ;
        }

        public void setStorageVersion(int storageVersion) {
            this.storageVersion = storageVersion;
        }

        public void setLimitedWorldOriginX(int limitedWorldOriginX) {
            this.limitedWorldOriginX = limitedWorldOriginX;
        }

        public void setLimitedWorldOriginY(int limitedWorldOriginY) {
            this.limitedWorldOriginY = limitedWorldOriginY;
        }

        public void setLimitedWorldOriginZ(int limitedWorldOriginZ) {
            this.limitedWorldOriginZ = limitedWorldOriginZ;
        }

        public void setLightningTime(int lightningTime) {
            this.lightningTime = lightningTime;
        }

        public void setRainTime(int rainTime) {
            this.rainTime = rainTime;
        }
    }
}
