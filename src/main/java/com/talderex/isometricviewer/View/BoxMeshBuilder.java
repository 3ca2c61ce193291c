package com.talderex.isometricviewer.View;

import com.badlogic.gdx.graphics.a.a.g;
import com.badlogic.gdx.graphics.a.d_2;
import com.badlogic.gdx.graphics.a.e_2;
import com.badlogic.gdx.graphics.a.f_2;
import com.badlogic.gdx.graphics.a.h.a.c_2;
import com.badlogic.gdx.graphics.a.h.k;
import com.badlogic.gdx.graphics.a.h.l;
import com.badlogic.gdx.graphics.a.h_2;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.math.ae;
import com.badlogic.gdx.math.j;
import com.badlogic.gdx.utils.s;

/**
 * Builds translucent box outlines around given positions into one model, drawn only after
 * buildBoxes has run at least once.
 */
public class BoxMeshBuilder {
    private e_2 shader;
    private h_2 renderer;
    private boolean ready = false;

    private s meshBuilder = new s();
    private j tmpMatrix = new j();

    private ae corner0 = new ae();
    private ae corner1 = new ae();
    private ae corner2 = new ae();
    private ae corner3 = new ae();
    private ae corner4 = new ae();
    private ae corner5 = new ae();
    private ae corner6 = new ae();
    private ae corner7 = new ae();

    private l builder = new l();
    private d_2 material = new d_2(com.badlogic.gdx.graphics.a.a.b_2.b(1f, 0f, 0f, 1f),
            new com.badlogic.gdx.graphics.a.a.a_2(774, 0), new g(g.c, 0));

    private f_2 modelBatch = new f_2();

    public BoxMeshBuilder() {

    }

    public void dispose() {
        if(modelBatch != null)
            modelBatch.g();
        if(meshBuilder != null)
            meshBuilder.d();
        if(shader != null)
            shader.g();
    }

    public void render(m camera) {
        if(ready) {
            modelBatch.a(camera);
            modelBatch.a(renderer);
            modelBatch.h();
        }
    }

    public void buildBoxes(com.badlogic.gdx.utils.b_2<ae> positions, float[] rotationQuaternion, float minHeight, float altitude) {

        // Boxes span from half a unit below minHeight to half a unit above 32 plus altitude.
        final float max = 32 + altitude + 0.5f;
        final float min = minHeight - 0.5f;

        builder.a();
        meshBuilder.d();
        k box = builder.a("box", 4, 1L, material);
        for(int i = 0; i < positions.b; i++) {
            ae pos = positions.a(i);

            // Each box extends 16.5 units from the position on each horizontal axis, with the
            // direction flipped by the sign of the coordinate. For pos.a = 40, the x edges are at
            // 56.5 and 23.5.
            final float signX = pos.a > 0 ? -1 * 16 : 16;
            final float signZ = pos.c > 0 ? -1 * 16 : 16;
            final float offsetX = pos.a > 0 ? - 0.5f : 0.5f;
            final float offsetZ = pos.c > 0 ? - 0.5f : 0.5f;

            corner0.a(pos.a - signX - offsetX,	min,	pos.c - signZ - offsetZ);
            corner1.a(pos.a - signX - offsetX,	min,	pos.c + signZ + offsetZ);
            corner2.a(pos.a - signX - offsetX,	max,	pos.c - signZ - offsetZ);
            corner3.a(pos.a - signX - offsetX,	max,	pos.c + signZ + offsetZ);
            corner4.a(pos.a + signX + offsetX,	min,	pos.c - signZ - offsetZ);
            corner5.a(pos.a + signX + offsetX,	min,	pos.c + signZ + offsetZ);
            corner6.a(pos.a + signX + offsetX,	max,	pos.c - signZ - offsetZ);
            corner7.a(pos.a + signX + offsetX,	max,	pos.c + signZ + offsetZ);

            c_2.a(box, corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7);

            // Collects a point just above each box top as input for the extra part added below.
            meshBuilder.a(pos.a);
            meshBuilder.a(max + 0.8f);
            meshBuilder.a(pos.c);
        }
        //at least three positions are needed for the extra part
        if(positions.b >= 3)
            box.a(meshBuilder.j(), tmpMatrix.a(rotationQuaternion).j());

        // The shader and renderer are replaced on every call, so render shows only the most recent
        // set of boxes.
        shader = builder.b();
        renderer = new h_2(shader);
        ready = true;
    }
}
