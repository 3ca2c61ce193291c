package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.h;
import com.badlogic.gdx.utils.bo;
import com.badlogic.gdx.utils.x;
import com.talderex.isometricviewer.WorldUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Lazily created singleton owning the atlases, batch, skin, textures and shader sources; dispose
 * resets it so that the next getInstance rebuilds everything.
 */
public final class Assets {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed object.
     */
    private volatile static Assets instance;
    private bo stringBuilder;
    private com.badlogic.gdx.graphics.g2d.u blocksAtlas;
    private com.badlogic.gdx.graphics.g2d.u guiAtlas;
    private com.badlogic.gdx.graphics.p blocksTexture;
    private com.badlogic.gdx.graphics.g2d.b_2 spriteBatch;

    private com.badlogic.gdx.scenes.scene2d.b.p skin;

    private HashMap<Point, com.badlogic.gdx.graphics.g2d.v> regionCache;

    private com.badlogic.gdx.utils.x bundle;

    private String vertexShader, fragmentShader;

    private static final String DELIMITER = "-";

    private Assets() {
        stringBuilder = new bo();
        regionCache = new HashMap<>();

        blocksAtlas = new com.badlogic.gdx.graphics.g2d.u(h.e.b("blocksAtlas.txt"));
        com.badlogic.gdx.utils.b_2 regions = blocksAtlas.a();

        // Every block region gets the same flip call once, at load time, before any lookup, so
        // cached regions are always in the flipped state.
        for (int i = 0; i < regions.b; i++)
            ((com.badlogic.gdx.graphics.g2d.v) regions.a(i)).b(false, true);

        spriteBatch = new com.badlogic.gdx.graphics.g2d.b_2();

        spriteBatch.p().c(h.b.e() / 720F);

        guiAtlas = new com.badlogic.gdx.graphics.g2d.u(h.e.b("guiAtlas.txt"));
        skin = new com.badlogic.gdx.scenes.scene2d.b.p(guiAtlas);
    }

    /**
     * The first check avoids locking on every call; the second stops two threads that both saw
     * null from building two instances.
     */
    public static Assets getInstance() {
        if (instance == null)
        synchronized (Assets.class) {
            if (instance == null)
                instance = new Assets();
        }
        return instance;
    }

    public com.badlogic.gdx.graphics.g2d.v getRegion(int blockId) {
        return getRegion(blockId, 0);
    }

    /**
     * Results, including the "102" fallback, are cached per (blockId, extData), so the atlas name
     * lookup happens once per pair. The cache and the shared builder are not synchronized.
     */
    public com.badlogic.gdx.graphics.g2d.v getRegion(int blockId, int extData) {

        // Point.at avoids allocating an object for each lookup; a fresh Point is created only when
        // storing a new entry, further down.
        com.badlogic.gdx.graphics.g2d.v region = regionCache.get(Point.at(blockId, extData));

        if (region == null) {
            if (WorldUtils.isSupportedBlockId(blockId)) {
                try {
                    // Supported ids are looked up as "id-extData", the rest by id alone, so
                    // extData is ignored for them in the name but still kept in the cache key.
                    stringBuilder.g(blockId).d(DELIMITER).g(extData);
                } catch (ArrayIndexOutOfBoundsException e) {
                    stringBuilder = new bo();
                    // After rebuilding the builder, the recursive call caches the region. Its
                    // return value is discarded and this call goes on with the new, empty builder.
                    getRegion(blockId, extData);
                }
            } else {
                try {
                    stringBuilder.g(blockId);
                } catch (ArrayIndexOutOfBoundsException e) {
                    stringBuilder = new bo();
                    getRegion(blockId, extData);
                }
            }

            String name;

            try {
                name = stringBuilder.toString();
                // The builder is emptied after each use because it is shared between calls.
                stringBuilder.g(0, stringBuilder.length());
            } catch (StringIndexOutOfBoundsException e) {
                // If the builder cannot produce a name, "102" is used, which is the same region as
                // the missing-bitmap fallback below.
                name = "102";
            }

            region = blocksAtlas.a(name);

            if (region == null) {
                region = blocksAtlas.a("102");
                if (WorldUtils.isInProgress)
                    h.a.a("tester", "no bitmap for id:" + blockId + " damage:" + extData);
            }

            regionCache.put(new Point(blockId, extData), region);
        }

        return region;

    }

    /**
     * The bundle is loaded on first use with the device locale unless setLocale was called
     * earlier.
     */
    public String getString(String key) {
        if (bundle == null)
            setLocale(java.util.Locale.getDefault());

        return bundle.a(key);
    }

    public void setLocale(Locale locale) {
        bundle = x.a(h.e.b("locale/lang"), locale);
    }

    public com.badlogic.gdx.graphics.g2d.v getGuiRegion(String name) {
        com.badlogic.gdx.graphics.g2d.v region = guiAtlas.a(name);

        // The flip is applied only when the region's flag shows it has not been applied yet, so
        // repeated calls do not undo it.
        if (!region.A())
            region.b(false, true);

        return region;
    }

    /**
     * The texture is created on first request, and the same instance is returned until dispose.
     */
    public com.badlogic.gdx.graphics.p getBlocksTexture() {
        if (blocksTexture == null) {
            blocksTexture = new com.badlogic.gdx.graphics.p(h.e.b("blocksAtlas.png"), true);
            blocksTexture.b(com.badlogic.gdx.graphics.p.a_2.MipMapLinearNearest, com.badlogic.gdx.graphics.p.a_2.Nearest);
        }
        return blocksTexture;
    }

    public com.badlogic.gdx.scenes.scene2d.c.k getStyle(String name) {
        return skin.h(name);
    }

    public String getVertexShader() {
        if (vertexShader == null)
            vertexShader = h.e.b("shaders/vertex.glsl").q();

        return vertexShader;
    }

    public String getFragmentShader() {
        if (fragmentShader == null)
            fragmentShader = h.e.b("shaders/fragment.glsl").q();

        return fragmentShader;
    }

    /**
     * Unlike the main shaders, these sources are read from disk on every call and not cached.
     */
    public String getVertex2dShader() {
        return h.e.b("shaders/vertex2d.glsl").q();
    }

    public String getFragment2dShader() {
        return h.e.b("shaders/fragment2d.glsl").q();
    }

    public String getBuildingVertexShader() {
        return h.e.b("shaders/vertex_building.glsl").q();
    }

    public String getBuildingFragmentShader() {
        return h.e.b("shaders/fragment_building.glsl").q();
    }

    public String getBuilding2dVertexShader() {
        return h.e.b("shaders/vertex_building2d.glsl").q();
    }

    public String getBuilding2dFragmentShader() {
        return h.e.b("shaders/fragment_building2d.glsl").q();
    }

    public com.badlogic.gdx.graphics.g2d.u getBlocksAtlas() {
        return blocksAtlas;
    }

    public com.badlogic.gdx.graphics.g2d.b_2 getSpriteBatch() {
        return spriteBatch;
    }

    /**
     * Releases GPU resources and clears the singleton. Using a reference to this instance after
     * this call is unsafe.
     */
    public void dispose() {
        if (instance != null) {
            if (blocksAtlas != null)
                blocksAtlas.g();

            if (guiAtlas != null)
                guiAtlas.g();

            if (spriteBatch != null)
                spriteBatch.g();

            if (blocksTexture != null)
                blocksTexture.g();

            regionCache.clear();
            skin.g();
            instance = null;
        }
    }

}
