/*
 * Lazily built singleton that loads the block and GUI texture atlases, a scaled default font and a
 * skin at construction, then serves block regions by id and data value through a cache, GUI
 * regions and drawables by name, localized strings, and shader source text. Block regions are
 * flipped vertically at load and GUI regions on first request. The blocks texture, the string
 * bundle and two of the shader sources are loaded only on first request. dispose frees the loaded
 * resources and drops the singleton, so the next getInstance builds a fresh one.
 */
package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.I18NBundle;
import com.talderex.isometricviewer.WorldUtils;

import java.util.HashMap;
import java.util.Locale;

public final class Assets {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static Assets instance;
    /**
     * Shared buffer for building atlas region names; getRegion empties it after each name so that
     * consecutive names never run together.
     */
    private StringBuilder stringBuilder;
    private TextureAtlas blocksAtlas;
    private TextureAtlas guiAtlas;
    private Texture blocksTexture;
    private BitmapFont spriteBatch;

    private Skin skin;

    /**
     * Maps a (blockId, extData) pair to its resolved region, including the fallback region, so the
     * atlas search and the missing-bitmap log happen once per pair.
     */
    private HashMap<Point, TextureRegion> regionCache;

    private I18NBundle bundle;

    private String vertexShader, fragmentShader;

    private static final String DELIMITER = "-";

    private Assets() {
        stringBuilder = new StringBuilder();
        regionCache = new HashMap<>();

        blocksAtlas = new TextureAtlas(Gdx.files.internal("blocksAtlas.txt"));
        Array<TextureAtlas.AtlasRegion> regions = blocksAtlas.getRegions();

        // Every block region is flipped vertically once here, so getRegion hands them out without
        // flipping again.
        for (int i = 0; i < regions.size; i++)
            regions.get(i).flip(false, true);

        spriteBatch = new BitmapFont();

        // The font scale is the screen height divided by WorldUtils.WORLD_VIEW_HEIGHT, taken once
        // at construction.
        spriteBatch.getData().scale(Gdx.graphics.getHeight() / WorldUtils.WORLD_VIEW_HEIGHT);

        guiAtlas = new TextureAtlas(Gdx.files.internal("guiAtlas.txt"));
        skin = new Skin(guiAtlas);
    }

    public static Assets getInstance() {
        // Once the instance exists, the unsynchronized test skips the lock; the second test inside
        // the lock stops two racing threads from both constructing it.
        if (instance == null)
        synchronized (Assets.class) {
            if (instance == null)
                instance = new Assets();
        }
        return instance;
    }

    public TextureRegion getRegion(int blockId) {
        return getRegion(blockId, 0);
    }

    public TextureRegion getRegion(int blockId, int extData) {

        // Point.at reuses one shared Point, so it serves only as the lookup key; the cache entry
        // stored below uses a new Point.
        TextureRegion region = regionCache.get(Point.at(blockId, extData));

        if (region == null) {
            // Supported ids look up a region named by the id, a dash and the data value, and other
            // ids by the id alone: block 35 with data 4 becomes "35-4", while an unsupported 900
            // becomes "900" whatever its data.
            if (WorldUtils.isSupportedBlockId(blockId)) {
                try {
                    stringBuilder.append(blockId).append(DELIMITER).append(extData);
                } catch (ArrayIndexOutOfBoundsException e) {
                    stringBuilder = new StringBuilder();
                    getRegion(blockId, extData);
                }
            } else {
                try {
                    stringBuilder.append(blockId);
                } catch (ArrayIndexOutOfBoundsException e) {
                    stringBuilder = new StringBuilder();
                    getRegion(blockId, extData);
                }
            }

            String name;

            try {
                name = stringBuilder.toString();
                // Emptying the builder here keeps the next call from appending to this name.
                stringBuilder.delete(0, stringBuilder.length());
            } catch (StringIndexOutOfBoundsException e) {
                name = "102";
            }

            region = blocksAtlas.findRegion(name);

            // A pair with no region of its own falls back to the region named "102", and that
            // fallback is what gets cached.
            if (region == null) {
                region = blocksAtlas.findRegion("102");
                if (WorldUtils.isInProgress)
                    Gdx.app.log("tester", "no bitmap for id:" + blockId + " damage:" + extData);
            }

            // A new Point is stored because the key object from Point.at changes on its next call.
            regionCache.put(new Point(blockId, extData), region);
        }

        return region;

    }

    public String getString(String key) {
        if (bundle == null)
            setLocale(java.util.Locale.getDefault());

        return bundle.get(key);
    }

    public void setLocale(Locale locale) {
        bundle = I18NBundle.createBundle(Gdx.files.internal("locale/lang"), locale);
    }

    public TextureRegion getGuiRegion(String name) {
        TextureRegion region = guiAtlas.findRegion(name);

        // Only regions not yet flipped are flipped, so repeated requests for the same region never
        // flip it back.
        if (!region.isFlipY())
            region.flip(false, true);

        return region;
    }

    public Texture getBlocksTexture() {
        if (blocksTexture == null) {
            // The true argument builds mipmaps, which the minifying filter MipMapLinearNearest
            // samples; magnification uses Nearest.
            blocksTexture = new Texture(Gdx.files.internal("blocksAtlas.png"), true);
            blocksTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Nearest);
        }
        return blocksTexture;
    }

    public Drawable getDrawable(String name) {
        return skin.getDrawable(name);
    }

    public String getVertexShader() {
        // The 3D vertex and fragment sources are read once and kept; the 2D and building variants
        // below are read from disk on every call.
        if (vertexShader == null)
            vertexShader = Gdx.files.internal("shaders/vertex.glsl").readString();

        return vertexShader;
    }

    public String getFragmentShader() {
        if (fragmentShader == null)
            fragmentShader = Gdx.files.internal("shaders/fragment.glsl").readString();

        return fragmentShader;
    }

    public String getVertex2dShader() {
        return Gdx.files.internal("shaders/vertex2d.glsl").readString();
    }

    public String getFragment2dShader() {
        return Gdx.files.internal("shaders/fragment2d.glsl").readString();
    }

    public String getBuildingVertexShader() {
        return Gdx.files.internal("shaders/vertex_building.glsl").readString();
    }

    public String getBuildingFragmentShader() {
        return Gdx.files.internal("shaders/fragment_building.glsl").readString();
    }

    public String getBuilding2dVertexShader() {
        return Gdx.files.internal("shaders/vertex_building2d.glsl").readString();
    }

    public String getBuilding2dFragmentShader() {
        return Gdx.files.internal("shaders/fragment_building2d.glsl").readString();
    }

    public TextureAtlas getBlocksAtlas() {
        return blocksAtlas;
    }

    public BitmapFont getFont() {
        return spriteBatch;
    }

    public void dispose() {
        // The singleton is cleared at the end, so the next getInstance reloads every asset, and a
        // second dispose on this object does nothing.
        if (instance != null) {
            if (blocksAtlas != null)
                blocksAtlas.dispose();

            if (guiAtlas != null)
                guiAtlas.dispose();

            if (spriteBatch != null)
                spriteBatch.dispose();

            if (blocksTexture != null)
                blocksTexture.dispose();

            regionCache.clear();
            skin.dispose();
            instance = null;
        }
    }

}
