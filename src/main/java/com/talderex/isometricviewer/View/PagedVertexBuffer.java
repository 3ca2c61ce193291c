package com.talderex.isometricviewer.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.VertexData;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Array;
import com.talderex.isometricviewer.Utils.Point;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Vertex data backed by a single direct buffer whose float ranges are handed out as pages,
 * keyed by the range they were stored for. Released pages are reused by later stores.
 */

public class PagedVertexBuffer  implements VertexData  {

    /**
     * Upper bound on vertices in one buffer; capacity, the reported maximum and the initial render
     * count all derive from it.
     */
    public static final int MAX_VERTICES = 64800;

    /**
     * Counts the floats in one 3D vertex; it must equal the sum of the attribute component counts
     * built in the constructor.
     */
    public static final int FLOATS_PER_VERTEX_3D = 6; //XYZ position, 2UV texture and 1 shade attr.
    public static final int FLOATS_PER_VERTEX_2D = 5; //XY position, 2UV texture and 1 shade attr.
    private VertexAttributes attributes;
    private int usage;
    private int capacityFloats;
    private int byteCapacity;
    private int pageLimit; //index limit of capacity currently in use
    private int stride;
    private int bufferHandle;
    private ByteBuffer byteBuffer; //backing byte buffer, shared by float buffer
    private FloatBuffer floatBuffer; //the buffer of which we return to the renderer
    private boolean dirty = false;
    private boolean bound = false;

    private static final int TWO_DIMENSIONS = 2;
    private static final int ONE_DIMENSION = 1;
    private static final int THREE_DIMENSIONS = 3;
    private static final int DEFAULT_DIMENSIONS = TWO_DIMENSIONS;

    public int vertexCount = MAX_VERTICES;

    /**
     * Each key is the range a caller stored under; its value collects every float range written
     * for that key, since one store may be split across pages.
     */
    private final HashMap<Point , Array<Point>> pages = new HashMap<Point, Array<Point>>();
    /**
     * Float ranges handed back by release, kept sorted by start so adjacent ones can be merged.
     */
    private final ArrayList<Point> freeRanges = new ArrayList<Point>();
    /**
     * Scratch list used while merging, holding ranges absorbed into a neighbour so they can be
     * dropped after the loops.
     */
    private final ArrayList<Point> retiredRanges = new ArrayList<Point>();
    /**
     * Next float index to write; it counts floats, not vertices or bytes.
     */
    private int writeOffset = 0;

    /**
     * <p>
     * Constructs a new interleaved vertex buffer.
     *
     * @param dimensions 0 for 2D, 1 for 3D.
     * </p>
     */

    public PagedVertexBuffer(int dimensions) {

       // usage flags: 1 = position, 16 = texture coordinates, 8 = normal
       if(dimensions == ONE_DIMENSION){
           attributes = new VertexAttributes(new VertexAttribute(1, 3, "a_position"), new VertexAttribute(16, 2, "a_texCoord0"),
                   new VertexAttribute(8, 1, "a_shade"));

           // With 3D vertices this is 6 * 64800 = 388800 floats.
           capacityFloats = FLOATS_PER_VERTEX_3D * MAX_VERTICES;
           stride = FLOATS_PER_VERTEX_3D;

       }else if(dimensions == 0){

           attributes = new VertexAttributes(new VertexAttribute(1, 2, "a_position"), new VertexAttribute(16, 2, "a_texCoord0"),
                   new VertexAttribute(8, 1, "a_shade"));

           // With 2D vertices this is 5 * 64800 = 324000 floats.
           capacityFloats = FLOATS_PER_VERTEX_2D * MAX_VERTICES;
           stride = FLOATS_PER_VERTEX_2D;

       }else{

           throw new GdxRuntimeException("Wrong dimension!");
       }

        pageLimit = capacityFloats;
        // Four bytes per float, so a 2D buffer takes 1296000 bytes.
        byteCapacity = capacityFloats * 4;
        bufferHandle = Gdx.gl20.glGenBuffer();

        byteBuffer = BufferUtils.newUnsafeByteBuffer(byteCapacity);
        // The float view is created over the whole capacity, then both limits are restored so the
        // float limit matches the byte limit in float units.
        int limit = byteBuffer.limit();
        ((Buffer) byteBuffer).limit(byteBuffer.capacity());
        floatBuffer = byteBuffer.asFloatBuffer();
        ((Buffer) byteBuffer).limit(limit);
        ((Buffer) floatBuffer).limit(limit/4);

        setUsage(GL20.GL_STATIC_DRAW);
    }

    /**
     * Sets the render count from the highest end index of any stored range, so gaps left by
     * released pages are still drawn.
     */
    private void updateVertexCount(){
        int maxCount = 0;
        for(Array<Point> range: pages.values()){

            for(Point p: range){
                if(p.y > maxCount){
                    maxCount = p.y;
                }
            }
        }
        // For example, a highest end of 600 floats with a stride of 5 gives 120 vertices.
        vertexCount = maxCount / stride;
    }

    /**
     * Copies up to size floats from buffer into the next free range and records it under
     * coordRange. The return value is the number of floats taken; when no capacity or free page is
     * left it returns size without copying anything.
     */
    public int store(Point coordRange, FloatBuffer buffer, int size){

            // Once the fresh tail is used up, writes continue in the first free page, whose end
            // becomes the new limit.
            if (writeOffset >= pageLimit) { //if we don't have physical capacity left, look at released pages
                if (!freeRanges.isEmpty()) {
                    Point page = freeRanges.get(0);
                    freeRanges.remove(0);
                    writeOffset = page.x;
                    pageLimit = page.y;
                    ((Buffer) floatBuffer).limit(capacityFloats);
                } else {
                    // Nothing is stored in this case, so the caller cannot tell a full buffer from
                    // a full write by the return value.
                    return size;
                }
            }

            // A copy of the key is stored so later changes to the caller's Point do not move the
            // entry.
            if (!pages.containsKey(coordRange)) {
                pages.put(new Point(coordRange.x, coordRange.y), new Array<Point>());
            }

            ((Buffer) floatBuffer).position(writeOffset);

            // The store is clipped at the page end; because the test is >=, an exact fit is
            // treated as clipped as well.
            if(writeOffset + size >= pageLimit){
                size = pageLimit - writeOffset;
            }

            pages.get(coordRange).add(new Point(writeOffset, writeOffset + size)); //map index range to whole buffsize range key

            writeOffset += size;

            BufferUtils.copy(buffer, floatBuffer, size);

            dirty = true;
            // The counter is recomputed after every store, walking all pages each time.
            updateVertexCount();

        return size;
    }

    /** Returns the underlying {@link FloatBuffer} and marks it as dirty.
     * @return the underlying float buffer. */
    @Override
    public FloatBuffer getBuffer() {
        dirty = true;
        return floatBuffer;

    }

    /** Returns the underlying {@link FloatBuffer}, marking it dirty when it is for writing.
     * @return the underlying float buffer. */
    @Override
    public FloatBuffer getBuffer(boolean forWriting) {
        dirty |= forWriting;
        return floatBuffer;
    }

    /** @return the number of vertices this buffer holds */
    @Override
    public int getNumMaxVertices() {
        // This matches MAX_VERTICES and is fixed no matter how much has been stored.
        return 64800;
    }

    /** @return the number of vertices that should be rendered */
    @Override
    public int getNumVertices() {
        return vertexCount;
    }

    protected int getUsage() {
        return usage;
    }

    /** Sets the usage of the underlying VBO. Can only be invoked, when the VBO is unbound.
     *
     * @param usage the usage, either GL20#GL_DYNAMIC_DRAW or GL20#GL_STATIC_DRAW. */
    protected void setUsage (int usage) {
        if (bound) throw new GdxRuntimeException("Cannot change usage while VBO is bound");
        this.usage = usage;
    }

    /** Binds this buffer for rendering via glDrawArrays or glDrawElements
     * @param shader the shader */
    @Override
    public void bind (ShaderProgram shader) {
        bind(shader, null);
    }

    /** Binds this buffer for rendering via glDrawArrays or glDrawElements
     * @param shader the shader
     * @param locations array containing the attribute locations. */

    @Override
    public void bind (ShaderProgram shader, int[] locations) {
        GL20 gl = Gdx.gl20;

        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, bufferHandle);
        if (dirty) {
            // The whole capacity is uploaded whenever anything changed, not only the ranges that
            // were written.
            gl.glBufferData(GL20.GL_ARRAY_BUFFER, byteCapacity, byteBuffer, usage);
            dirty = false;
        }

        final int numAttributes = attributes.size();

        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                final VertexAttribute attribute = attributes.get(i);

                final int location = shader.getAttributeLocation(attribute.alias);
                if (location < 0) continue;

                shader.enableVertexAttribute(location);

                // Every attribute reads from the same interleaved buffer, using one stride taken
                // from the attribute set.
                shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized, attributes.vertexSize,
                        attribute.offset);
            }

        } else {

            for (int i = 0; i < numAttributes; i++) {

                final VertexAttribute attribute = attributes.get(i);
                // Locations are matched to attributes by index, so the array must have at least as
                // many entries as there are attributes.
                final int location = locations[i];
                if (location < 0) continue;
                shader.enableVertexAttribute(location);
                shader.setVertexAttribute(location, attribute.numComponents, attribute.type, attribute.normalized, attributes.vertexSize,
                        attribute.offset);

            }
        }
        bound = true;
    }

    /** Unbinds this buffer.
     * @param shader the shader */
    @Override
    public void unbind (ShaderProgram shader) {
        unbind(shader, null);
    }

    /** Unbinds this buffer.
     * @param shader the shader
     * @param locations array containing the attribute locations. */

    @Override
    public void unbind (ShaderProgram shader, int[] locations) {
        GL20 gl = Gdx.gl20;

        final int numAttributes = attributes.size();
        if (locations == null) {
            for (int i = 0; i < numAttributes; i++) {
                shader.disableVertexAttribute(attributes.get(i).alias);
            }

        } else {

            for (int i = 0; i < numAttributes; i++) {
                int location = locations[i];

                if (location < 0) continue;
                shader.disableVertexAttribute(location);
            }
        }

        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        bound = false;
    }

    /**
     * Invalidates the buffer so a new OpenGL buffer handle is created. Use this in case of a context loss.
     */
    @Override
    public void invalidate () {
        // The old handle is not deleted here, since after a context loss it is already invalid;
        // dirty forces a full re-upload on the next bind.
        bufferHandle = Gdx.gl20.glGenBuffer();
        dirty = true;
    }

    /**
     * Disposes of all resources this buffer uses.
     */
    @Override
    public void dispose () {
        GL20 gl = Gdx.gl20;
        gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, 0);
        gl.glDeleteBuffer(bufferHandle);
        bufferHandle = 0;
        try {
            BufferUtils.disposeUnsafeByteBuffer(byteBuffer);
        } catch (IllegalArgumentException e) {
            // ignored
        }
        pages.clear();
        freeRanges.clear();
        retiredRanges.clear();
    }

    /** @return The used {@link VertexAttributes}. */
    @Override
    public VertexAttributes getAttributes () {
        return attributes;
    }

    public boolean containsRange(Point range){
        return pages.containsKey(range);
    }

    public int pageCount(){
        return pages.size();
    }

    public boolean hasPendingVertices(){
        // True while there is untouched tail capacity or any released page still available.
        return writeOffset < pageLimit || !freeRanges.isEmpty();
    }

    /**
     * Returns all ranges held under chunkRange to the free list and merges the ones that touch. If
     * chunkRange was never stored, the loop gets a null value.
     */
    public void release(Point chunkRange){

        // return every range held by this chunk to the free list
        for(Point p: pages.get(chunkRange))
            freeRanges.add(p);

        // The comparator never returns 0, so equal starts are ordered arbitrarily; merging relies
        // only on the order by start.
        Collections.sort(freeRanges, new Comparator<Point>() {
            @Override
            public int compare(Point p1, Point p2) {
                if(p1.x < p2.x) return -1;
                else return 1;
            }
        });

        // merge adjacent free ranges
        for(Point free: freeRanges){
            for(Point iterator: freeRanges){
                // When a range ends where another begins, the first grows to cover both and the
                // second is marked for removal; for example [0,50) and [50,80) become [0,80).
                if(free.y == iterator.x) {
                    free.setY(iterator.y);
                    retiredRanges.add(iterator);
                }
            }
        }

        // Removal waits until iteration is over because changing the list inside the for-each
        // loops would throw.
        freeRanges.removeAll(retiredRanges);
        retiredRanges.clear();
        pages.remove(chunkRange);

    }


    /* Not supported by this buffer. */

    @Override
    public void updateVertices(int offset, float[] data, int sourceOffset, int count) {

    }

    @Override
    public void setVertices(float[] data, int offset, int size) {

    }
}
