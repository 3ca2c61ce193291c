/*
 * Builds one libGDX model that holds a box for each given position, spanning from just under the
 * minimum height to a top derived from altitude. When there are at least three positions, it adds
 * a triangulated cap mesh over them. The model is drawn with its own ModelBatch. buildBoxes must
 * run before render draws anything, and each rebuild disposes the previous model. The red material
 * blends with destination color times source plus zero, so boxes multiply-tint whatever lies
 * behind them, and face culling is turned off.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class BoxMeshBuilder {
    private Model shader;
    private ModelInstance renderer;
    /**
     * Stays false until the first buildBoxes, so render does nothing before a model exists.
     */
    private boolean ready = false;

    /**
     * Collects x, y, z per position as the cap mesh vertices; cleared at the start of every build.
     */
    private FloatArray meshBuilder = new FloatArray();
    private EarClippingTriangulator triangulator = new EarClippingTriangulator();

    private Vector3 corner0 = new Vector3();
    private Vector3 corner1 = new Vector3();
    private Vector3 corner2 = new Vector3();
    private Vector3 corner3 = new Vector3();
    private Vector3 corner4 = new Vector3();
    private Vector3 corner5 = new Vector3();
    private Vector3 corner6 = new Vector3();
    private Vector3 corner7 = new Vector3();

    private ModelBuilder builder = new ModelBuilder();
    private Material material = new Material(ColorAttribute.createDiffuse(1f, 0f, 0f, 1f),
            new BlendingAttribute(GL20.GL_DST_COLOR, GL20.GL_ZERO), new IntAttribute(IntAttribute.CullFace, 0));

    private ModelBatch modelBatch = new ModelBatch();

    public BoxMeshBuilder() {

    }

    public void dispose() {
        if(modelBatch != null)
            modelBatch.dispose();
        if(meshBuilder != null)
            meshBuilder.clear();
        if(shader != null)
            shader.dispose();
    }

    public void render(PerspectiveCamera camera) {
        if(ready) {
            modelBatch.begin(camera);
            modelBatch.render(renderer);
            modelBatch.end();
        }
    }

    public void buildBoxes(Array<Vector3> positions, float[] vertices, float minHeight, float altitude) {

        // Top of every box: 32 above altitude plus a half-unit margin, so altitude 10 gives 42.5;
        // the bottom sits half a unit under minHeight.
        final float max = 32 + altitude + 0.5f;
        final float min = minHeight - 0.5f;

        builder.begin();
        meshBuilder.clear();
        MeshPartBuilder box = builder.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position, material);
        for(int i = 0; i < positions.size; i++) {
            Vector3 pos = positions.get(i);

            // Each box extends 16.5 units from the position on each horizontal axis, with the
            // direction flipped by the sign of the coordinate. For pos.x = 40, the x edges are at
            // 56.5 and 23.5.
            final float halfX = pos.x > 0 ? -1 * 16 : 16;
            final float halfZ = pos.z > 0 ? -1 * 16 : 16;
            final float offsetX = pos.x > 0 ? - 0.5f : 0.5f;
            final float offsetZ = pos.z > 0 ? - 0.5f : 0.5f;

            // Index bits select the x expression, the height and the z expression: corner5, for
            // example, takes pos.x + halfX + offsetX, min and pos.z + halfZ + offsetZ.
            corner0.set(pos.x - halfX - offsetX,	min,	pos.z - halfZ - offsetZ);
            corner1.set(pos.x - halfX - offsetX,	min,	pos.z + halfZ + offsetZ);
            corner2.set(pos.x - halfX - offsetX,	max,	pos.z - halfZ - offsetZ);
            corner3.set(pos.x - halfX - offsetX,	max,	pos.z + halfZ + offsetZ);
            corner4.set(pos.x + halfX + offsetX,	min,	pos.z - halfZ - offsetZ);
            corner5.set(pos.x + halfX + offsetX,	min,	pos.z + halfZ + offsetZ);
            corner6.set(pos.x + halfX + offsetX,	max,	pos.z - halfZ - offsetZ);
            corner7.set(pos.x + halfX + offsetX,	max,	pos.z + halfZ + offsetZ);

            BoxShapeBuilder.build(box, corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7);

            // One cap vertex per position, lifted 0.8 above the box tops so the cap lies just over
            // them.
            meshBuilder.add(pos.x);
            meshBuilder.add(max + 0.8f);
            meshBuilder.add(pos.z);
        }
        //at least three positions are needed for the extra part
        if(positions.size >= 3)
            box.addMesh(meshBuilder.toArray(), triangulator.computeTriangles(vertices).toArray());

        // The previous model is disposed only after the new one's parts are built, right before it
        // is replaced.
        if(shader != null)
            shader.dispose();
        shader = builder.end();
        renderer = new ModelInstance(shader);
        ready = true;
    }
}
