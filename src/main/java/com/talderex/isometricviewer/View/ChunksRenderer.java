/*
 * Turns chunks of a native world into GPU buffers and draws them with a fog shader. buildChunk has
 * native code write a chunk's vertices into a pooled staging VertexBuffer and records that chunk's
 * start and end vertex positions. getFloatBuffer hands out the current staging buffer and rolls
 * over to a fresh one once the native vertex position reaches vertexLimit. buildMeshesAsync copies
 * every recorded range into PagedVertexBuffers on the render thread while the caller waits, then
 * returns staging buffers to the pool. render draws every paged buffer, and removeChunk releases a
 * chunk's pages and drops buffers left empty.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.Utils.NativeResource;
import com.talderex.isometricviewer.Utils.Point;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.Utils.VertexBuffer;

import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class ChunksRenderer extends NativeResource {

    public static final int MODE_3D = 1;
    public static final int MODE_2D = 0;

    private static final String uniformProjView = "u_projViewTrans";
    private static final String uniformCameraPosition = "u_cameraPosition";
    private static final String uniformDiffuseTexture = "u_diffuseTexture";
    private static final String uniformPlayerRadius = "u_playerRadius";
    private static final String uniformFogColor = "u_fogColor";

    /**
     * Static, so every instance shares it: the waiting caller and the posted copy task synchronize
     * on it, and the task's notify wakes the waiter.
     */
    private static final Object LOCK = new Object();
    /**
     * Vertices one staging buffer may hold before getFloatBuffer opens another; the same value is
     * passed to the native world.
     */
    private final int vertexLimit;
    private ShaderProgram shaderProgram;
    private Texture texture;
    private VertexBuffer currentMesh;
    private int mode;
    private FutureTask<Boolean> meshTask;
    /**
     * Staging buffers filled since the last copy, in build order; buildMeshesAsync reads them and
     * releaseMeshes frees them to the pool.
     */
    private Array<VertexBuffer> meshes = new Array<>();
    /**
     * Every staging buffer the pool has ever created, kept so dispose can release them all,
     * including ones idle in the pool.
     */
    private Array<VertexBuffer> tempMeshes = new Array<>();

    private int minHeight = 0;
    private int maxHeight = 255; //mode3d only
    private Pool<VertexBuffer> meshPool;

    private Array<PagedVertexBuffer> chunkBuffers = new Array<>();

    /**
     * Concurrent set of built chunk coordinates, so hasChunk and getChunkCount can run while
     * builds add and removals drop entries.
     */
    public final Set<Point> chunkSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private Point currentChunk = new Point();
    private Vector3 playerPosition;

    private ChunksRenderer(String vertexShader, String fragmentShader, int mode) {
        this.mode = mode;
        if (mode == MODE_3D) {
            vertexLimit = 388584;
        } else {
            vertexLimit = 323820;
        }
        // Each new pooled buffer is also recorded in tempMeshes; freed buffers come back from the
        // pool instead of being recreated.
        meshPool = new Pool<VertexBuffer>() {
            @Override
            protected VertexBuffer newObject() {
                VertexBuffer vb = new VertexBuffer(ChunksRenderer.this.mode);
                tempMeshes.add(vb);
                return vb;
            }
        };
        texture = Assets.getInstance().getBlocksTexture();
        // With pedantic off, setting a uniform the compiled shader lacks does not throw.
        ShaderProgram.pedantic = false;
        shaderProgram = new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile is only logged; construction continues.
        if (!shaderProgram.isCompiled()) {
            Gdx.app.error("tester", "shader not compiled: " + shaderProgram.getLog());
        }
    }

    public ChunksRenderer(String vertexShader, String fragmentShader, int mode, long worldNativeHandle) {
        this(vertexShader, fragmentShader, mode);
        handle = worldNativeHandle;
        // Gives the native world the same limit that getFloatBuffer compares its vertex position
        // against.
        nativeSetVertexLimit(handle, vertexLimit);
    }

    /**
     * Same as the four-argument constructor, but also sets the vertical range
     * that 3D chunk builds cover.
     *
     * @param minY lowest height to build
     * @param topY highest height to build
     */
    public ChunksRenderer(String vertexShader, String fragmentShader, int mode, long worldNativeHandle, int minY, int topY) {
        this(vertexShader, fragmentShader, mode, worldNativeHandle);
        minHeight = minY;
        maxHeight = topY;
    }

    private void markChunkBuilt(Point chunk) {
        // Stores its own Point rather than the argument.
        chunkSet.add(new Point(chunk.x, chunk.y));
    }

    private void setCurrentChunk(Point chunk) {
        currentChunk = chunk;
        // With no staging buffer open, one is taken from the pool and native writing restarts at
        // 0; the chunk's start is then recorded at the current native position, e.g. 1000 for a
        // chunk following 1000 vertices already in the buffer.
        if (currentMesh == null) {
            VertexBuffer meshAndBuffer = meshPool.obtain();
            meshes.add(meshAndBuffer);
            currentMesh = meshAndBuffer;
            nativeSetVertexPosition(handle, 0);
        }
        currentMesh.putEntry(currentChunk, nativeGetVertexPosition(handle));
    }

    public int getWorldTop() {
        return nativeGetWorldTop(handle);
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Order matters: the start is recorded before the native build writes vertices and the end
     * afterwards, so the entry spans exactly this chunk. A mode other than the two constants
     * records an empty range but still marks the chunk built.
     */
    public void buildChunk(int chunkX, int chunkZ) {
        Point chunkPoint = new Point(chunkX, chunkZ);
        setCurrentChunk(chunkPoint);
        if (mode == MODE_3D) {
            nativeBuildChunk3D(handle, chunkX, chunkZ, minHeight, maxHeight);
        } else if (mode == MODE_2D) {
            nativeBuildChunk2D(handle, chunkX, chunkZ);
        }
        finishCurrentMesh();
        markChunkBuilt(chunkPoint);
    }

    public static void uploadUvMap() {
        // The UV map is static native state, pushed from the atlas only while it is empty, so
        // repeated calls do nothing.
        if (nativeUVMapIsEmpty()) {
            setUvsFromAtlas();
        }
    }

    @Override
    protected void close(long worldHandle) {
        nativeDispose(worldHandle);
    }

    public void placeBuilding(long buildingHandle, int width, float posX, int width2, float posZ) {
        nativePutBuildingInMinecraft(handle, buildingHandle, width, posX, width2, posZ);
    }

    public void render(PerspectiveCamera camera, int radius) {
        // Uses a fixed light-blue, fully opaque fog color.
        renderWithFog(camera, radius, 0.564f, 0.792f, 0.976f, 1.0f);
    }

    public void renderWithFog(PerspectiveCamera camera, int radius, float r, float g, float b, float a) {
        // Depth testing and back-face culling are on only for this draw and are switched off again
        // at the end.
        Gdx.gl.glEnable(Gdx.gl.GL_DEPTH_TEST);
        Gdx.gl.glEnable(Gdx.gl.GL_CULL_FACE);
        Gdx.gl.glCullFace(Gdx.gl.GL_BACK);
        shaderProgram.begin();
        shaderProgram.setUniformMatrix(uniformProjView, camera.combined);
        // The fourth component is derived from the camera's far value: when it is 1.09, 1.1881 / (1.09
        // * 1.09) is 1.0.
        shaderProgram.setUniformf(uniformCameraPosition, camera.position.x, camera.position.y, camera.position.z, 1.1881f / (camera.far * camera.far));
        shaderProgram.setUniformf(uniformPlayerRadius, radius);
        texture.bind(0);
        shaderProgram.setUniformi(uniformDiffuseTexture, 0);
        shaderProgram.setUniformf(uniformFogColor, r, g, b, a);

        // Each paged buffer is one draw call of its vertexCount vertices starting at 0.
        for (PagedVertexBuffer buff : chunkBuffers) {
            buff.bind(shaderProgram);

            Gdx.gl20.glDrawArrays(Gdx.gl.GL_TRIANGLES, 0, buff.vertexCount);
            buff.unbind(shaderProgram);
        }

        shaderProgram.end();
        Gdx.gl.glDisable(Gdx.gl.GL_CULL_FACE);
        Gdx.gl.glDisable(Gdx.gl.GL_DEPTH_TEST);
    }

    public void removeChunk(Point chunk) {
        // Does nothing once the thread pool has stopped. A chunk's vertices can be spread over
        // several paged buffers, so every buffer holding a range for it releases that range;
        // buffers left with no pages are then disposed.
        if (ThreadPool.isStopped()) {
            return;
        }
        chunkSet.remove(chunk);
        for (int i = 0; i < chunkBuffers.size; i++) {
            PagedVertexBuffer chunkVertexBuffer = chunkBuffers.get(i);
            if (chunkVertexBuffer.containsRange(chunk)) {
                chunkVertexBuffer.release(chunk);
            }
        }
        removeEmptyBuffers();
    }

    public void setMaxHeight(int topY) {
        this.maxHeight = topY;
    }

    public boolean hasChunk(int x, int z) {
        return chunkSet.contains(Point.at(x, z));
    }

    public int getTopY() {
        return nativeGetTopY(handle);
    }

    /**
     * The copy task is posted to the render thread while the calling thread waits, so this must be
     * called off the render thread.
     */
    public void buildMeshesAsync() {
        meshTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buildMeshes();
            }

            private Boolean buildMeshes() {
                synchronized (LOCK) {
                    for (VertexBuffer tempMesh : meshes) {
                        Map<Point, Point> tempMap = tempMesh.getPositions();
                        for (Map.Entry<Point, Point> timestamps : tempMap.entrySet()) {
                            Point chunk = timestamps.getKey();
                            // A range runs from entry x to entry y. If store copies only part of
                            // it, the loop acquires a buffer again and continues from the advanced
                            // offset: 1000 vertices from offset 200 with 600 copied continue as
                            // 400 from offset 800.
                            int verticesLeft = timestamps.getValue().y - timestamps.getValue().x;
                            int verticesCopied = timestamps.getValue().x;
                            do {
                                PagedVertexBuffer target = acquireBuffer();
                                tempMesh.setPosition(verticesCopied);
                                int copied = target.store(chunk, tempMesh.getFloatBuffer(), verticesLeft);
                                verticesCopied += copied;
                                verticesLeft -= copied;
                            } while (verticesLeft != 0);
                        }
                    }
                    // Staging buffers return to the pool and the native position resets, so the
                    // next build starts empty; notify then wakes the waiting caller.
                    releaseMeshes();
                    LOCK.notify();
                }
                return true;
            }

        });
        // When the pool has stopped, the task is created but never posted.
        if (ThreadPool.isStopped()) {
            return;
        }
        // Holding the lock while posting stops the task from notifying before the caller waits;
        // wait releases the lock so the task can enter.
        synchronized (LOCK) {
            Gdx.app.postRunnable(meshTask);
            try {
                // The caller waits until the copy is done or the pool stops, then continues either
                // way.
                while (!meshTask.isDone() && !ThreadPool.isStopped()) LOCK.wait(500);
            } catch (InterruptedException e) {
                Gdx.app.error("tester", "interrupt createMeshesFromTempBuffers");
                // Restores the interrupt flag so callers further up can see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void cancelBuild() {
        // Cancels a pending copy with interruption and returns all staging buffers to the pool,
        // dropping vertices not yet copied.
        if (meshTask != null) {
            meshTask.cancel(true);
        }
        releaseMeshes();
    }

    public int getBufferCount() {
        return chunkBuffers.size;
    }

    public FloatBuffer getFloatBuffer() {
        // Returns null once the thread pool has stopped.
        if (ThreadPool.isStopped()) {
            return null;
        }
        int vertices = nativeGetVertexPosition(handle);
        // When full, the chunk's range in the old buffer ends at the limit and continues from 0 in
        // a new one, so one chunk can span two staging buffers; in 3D the switch happens at 388584
        // vertices.
        if (vertices >= vertexLimit) {
            //current mesh is full: close its entry and continue in a new mesh
            if (currentMesh != null) {
                currentMesh.updateY(currentChunk, nativeGetVertexPosition(handle));
            }
            VertexBuffer meshAndBuffer = meshPool.obtain();
            //add mesh to the list of currently building meshes
            meshes.add(meshAndBuffer);
            currentMesh = meshAndBuffer;
            nativeSetVertexPosition(handle, 0);

            currentMesh.putEntry(currentChunk, nativeGetVertexPosition(handle));
        }
        return currentMesh.getFloatBuffer();
    }

    public int getChunkCount() {
        return chunkSet.size();
    }

    public void clearChunks() {
        // Disposes every paged buffer and forgets all built chunks, leaving staging buffers
        // untouched.
        for (PagedVertexBuffer pvb : chunkBuffers) {
            pvb.dispose();
        }
        chunkBuffers.clear();
        chunkSet.clear();
    }

    private void finishCurrentMesh() {
        // Records the native vertex position as the end of the current chunk's range.
        if (currentMesh != null && currentChunk != null) {
            currentMesh.updateY(currentChunk, nativeGetVertexPosition(handle));
        }
    }

    private PagedVertexBuffer createBuffer() {
        PagedVertexBuffer chunkVertexBuffer = new PagedVertexBuffer(mode);
        chunkBuffers.add(chunkVertexBuffer);
        return chunkVertexBuffer;
    }

    private PagedVertexBuffer acquireBuffer() {
        //look for a buffer that has pending vertices
        for (PagedVertexBuffer b : chunkBuffers) {
            if (b.hasPendingVertices()) {
                return b;
            }
        }
        //create a new one if non has pending vertices
        return createBuffer();
    }

    /**
     * Gets the position of the player in render coordinates, computed once
     * from the native world and then cached.
     *
     * @return position of the player
     */
    public Vector3 getPlayerPosition() {
        if (playerPosition == null) {
            // Native coordinates are multiplied by 512 * 32 / 32 / 16 = 32, and y is raised a
            // further 32; native x 2.5 becomes 80. Computed once; later calls return the same
            // vector.
            playerPosition = new Vector3(nativeGetPlayerX(handle) / 32f / 16 * 512f * 32, nativeGetPlayerY(handle) / 32f / 16 * 512f * 32 + 32, nativeGetPlayerZ(handle) / 32f / 16 * 512f * 32);
        }
        return playerPosition;
    }

    public int getPlayerChunkX() {
        return nativeGetPlayerChunkX(handle);
    }

    public int getPlayerChunkZ() {
        return nativeGetPlayerChunkZ(handle);
    }

    public void dispose() {
        // Order matters: cancelBuild frees staging buffers to the pool before the pool is cleared,
        // then every buffer ever created is released through tempMeshes, and the shader and close
        // come last.
        cancelBuild();
        clearChunks();
        meshPool.clear();
        for (VertexBuffer vb : tempMeshes) {
            vb.release();
        }
        currentMesh = null;
        currentChunk = null;
        meshes.clear();
        tempMeshes.clear();
        shaderProgram.dispose();
        close();
    }

    private void releaseMeshes() {
        // Clearing currentMesh makes the next setCurrentChunk take a fresh buffer and restart
        // native writing at 0.
        meshPool.freeAll(meshes);
        meshes.clear();
        currentMesh = null;
        nativeSetVertexPosition(handle, 0);
    }

    private void removeEmptyBuffers() {
        for (int i = 0; i < chunkBuffers.size; i++) {
            PagedVertexBuffer chunkVertexBuffer = chunkBuffers.get(i);
            // Buffers with no pages left are removed by identity and disposed.
            if (chunkVertexBuffer.pageCount() == 0) {
                chunkBuffers.removeValue(chunkVertexBuffer, true);
                chunkVertexBuffer.dispose();
            }
        }
    }

    private static void setUvsFromAtlas() {
        Array<TextureAtlas.AtlasRegion> regions = Assets.getInstance().getBlocksAtlas().getRegions();
        float[] uvArray = new float[4];
        for (int i = 0; i < regions.size; i++) {
            TextureAtlas.AtlasRegion region = regions.get(i);
            uvArray[0] = region.getU();
            uvArray[1] = region.getV();
            uvArray[2] = region.getU2();
            uvArray[3] = region.getV2();
            // Sends each region's u, v, u2, v2 with its index, name and the total region count;
            // one four-element array is refilled for every region.
            nativeSetUV(regions.size, i, region.name, uvArray);
        }
    }

    private native void nativeDispose(long worldHandle);

    private native void nativePutBuildingInMinecraft(long handle, long building, int width, float posX, int depth, float posZ);

    private native void nativeBuildChunk3D(long worldHandle, int chunkX, int chunkY, int depth, int height);

    public static native boolean nativeUVMapIsEmpty();

    public static native void nativeSetUV(int regionsCount, int index, String regionName, float[] uvArray);

    private native void nativeBuildChunk2D(long handle, int chunkX, int chunkZ);

    private native void nativeSetVertexLimit(long handle, int vertexLimit);

    private native int nativeGetVertexPosition(long handle);

    private native void nativeSetVertexPosition(long handle, int i);

    private native int nativeGetTopY(long handle);

    private native float nativeGetPlayerX(long handle);

    private native float nativeGetPlayerY(long handle);

    private native float nativeGetPlayerZ(long handle);

    private native int nativeGetPlayerChunkX(long handle);

    private native int nativeGetPlayerChunkY(long handle);

    private native int nativeGetPlayerChunkZ(long handle);

    private native int nativeGetWorldTop(long handle);

}
