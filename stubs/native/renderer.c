/*
 * Stand-in for librenderer, the native renderer that reads and writes Minecraft worlds and meshes
 * their chunks for AndroidLauncher, WorldScreen, SelectingScreen, PlacingScreen and
 * ChunksRenderer (its source is not in the tree). It reads no world: it keeps the tables Java
 * hands it, meshes each built chunk as one textured quad (two triangles) in the layout of
 * PagedVertexBuffer (3D: x, y, z, u, v, shade; 2D: x, y, u, v, shade; positions count floats, 32
 * units a block, 512 a chunk), answers a fixed player position (block 40.5, 70, -24.5, so chunk
 * 2, 4, -2) and a world top of 256, and writes what it is asked to save or place as plain text.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PLAYER_X 40.5f
#define PLAYER_Y 70.0f
#define PLAYER_Z -24.5f
#define PLAYER_CHUNK_X 2       /* the chunks (16 blocks) holding the player */
#define PLAYER_CHUNK_Z -2
#define WORLD_TOP 256
#define PLACED_FILE "placed_building.txt"

enum kind { WORLD = 1, AREA, BUILDING };

/* One 16x16 chunk of columns marked by nativeLoadChunkArea. */
struct region {
    int x, z;
    jboolean columns[16][16];
};

struct handle {
    enum kind kind;
    char world[4096];          /* world folder, from the "db" folder path of a libleveldb handle */
    int vertexPosition;
    struct region *regions;    /* AREA */
    int regionCount;
    char building[4096];       /* BUILDING: folder or file it is read from */
    int variant, minHeight, maxHeight, sizeX, sizeZ;
};

/* Calls for handle 0 (no database open) land here. */
static struct handle none;

static struct handle *H(jlong handle)
{
    return handle ? (struct handle *) (intptr_t) handle : &none;
}

struct block {
    char *name;
    int id;
};
static struct block *palette;
static int paletteCount;

struct uv {
    char *name;
    float uv[4];               /* u, v, u2, v2 */
};
static struct uv *uvs;
static int uvCount;

/* Copies a Java string (null gives "") into out. */
static void text(JNIEnv *env, jstring string, char *out, size_t size)
{
    const char *s = string ? (*env)->GetStringUTFChars(env, string, NULL) : NULL;
    snprintf(out, size, "%s", s ? s : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, string, s);
}

static jlong newHandle(enum kind kind, jlong dbHandle)
{
    struct handle *h = calloc(1, sizeof *h);
    h->kind = kind;
    if (dbHandle) {
        /* ".../world/db/" gives ".../world/" */
        snprintf(h->world, sizeof h->world, "%s", (const char *) (intptr_t) dbHandle);
        size_t n = strlen(h->world);
        while (n > 0 && h->world[n - 1] == '/') n--;
        while (n > 0 && h->world[n - 1] != '/') n--;
        h->world[n] = 0;
    }
    return (jlong) (intptr_t) h;
}

/*
 * Writes one quad over the chunk at height y into the mesh buffer that ChunksRenderer hands out
 * (it starts a new mesh when the position has reached the limit), and advances the position.
 */
static void putQuad(JNIEnv *env, jobject renderer, struct handle *h, int chunkX, int chunkZ, float y, int threeD)
{
    jclass cls = (*env)->GetObjectClass(env, renderer);
    jmethodID getFloatBuffer = (*env)->GetMethodID(env, cls, "getFloatBuffer", "()Ljava/nio/FloatBuffer;");
    jobject buffer = (*env)->CallObjectMethod(env, renderer, getFloatBuffer);
    if (buffer == NULL || (*env)->ExceptionCheck(env))
        return;
    float *out = (float *) (*env)->GetDirectBufferAddress(env, buffer) + h->vertexPosition;

    float x0 = chunkX * 512.0f, x1 = x0 + 512, z0 = chunkZ * 512.0f, z1 = z0 + 512;
    float u0 = 0, v0 = 0, u1 = 0, v1 = 0;
    if (uvCount > 0) {
        u0 = uvs[0].uv[0]; v0 = uvs[0].uv[1]; u1 = uvs[0].uv[2]; v1 = uvs[0].uv[3];
    }
    /* counter-clockwise seen from above */
    float corners[6][4] = {
        {x0, z0, u0, v0}, {x0, z1, u0, v1}, {x1, z0, u1, v0},
        {x1, z0, u1, v0}, {x0, z1, u0, v1}, {x1, z1, u1, v1},
    };
    int n = 0;
    for (int i = 0; i < 6; i++) {
        out[n++] = corners[i][0];
        if (threeD) out[n++] = y;
        out[n++] = corners[i][1];
        out[n++] = corners[i][2];
        out[n++] = corners[i][3];
        out[n++] = 1.0f;
    }
    h->vertexPosition += n;
}

/* AndroidLauncher: the block name/id palette */

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_AndroidLauncher_addBlockToMap(JNIEnv *env, jobject self, jstring name, jint id)
{
    char s[256];
    text(env, name, s, sizeof s);
    palette = realloc(palette, (paletteCount + 1) * sizeof *palette);
    palette[paletteCount].name = strdup(s);
    palette[paletteCount].id = id;
    paletteCount++;
}

JNIEXPORT jboolean JNICALL
Java_com_talderex_isometricviewer_AndroidLauncher_nameIdMapIsEmpty(JNIEnv *env, jobject self)
{
    return paletteCount == 0;
}

/* WorldScreen, SelectingScreen, PlacingScreen: the handles */

JNIEXPORT jlong JNICALL
Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeCreateWorld(JNIEnv *env, jobject self, jlong dbHandle)
{
    return newHandle(WORLD, dbHandle);
}

JNIEXPORT jlong JNICALL
Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeCreateSelectedArea(JNIEnv *env, jobject self,
                                                                                  jlong dbHandle)
{
    return newHandle(AREA, dbHandle);
}

JNIEXPORT jlong JNICALL
Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeCreateBuilding(JNIEnv *env, jclass cls,
        jstring directoryPath, jstring fileName, jboolean isDirectory, jint variant, jint maxHeight, jint minHeight,
        jint sizeX, jint sizeZ)
{
    struct handle *h = H(newHandle(BUILDING, 0));
    char dir[4096], file[4096];
    text(env, directoryPath, dir, sizeof dir);
    text(env, fileName, file, sizeof file);
    if (isDirectory)
        snprintf(h->building, sizeof h->building, "%s/%s", dir, file);
    else
        snprintf(h->building, sizeof h->building, "%s", dir);
    h->variant = variant;
    h->minHeight = minHeight;
    h->maxHeight = maxHeight;
    h->sizeX = sizeX;
    h->sizeZ = sizeZ;
    return (jlong) (intptr_t) h;
}

/* SelectingScreen: the selection */

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeLoadChunkArea(JNIEnv *env, jobject self,
        jlong worldHandle, jint regionX, jint regionZ, jobjectArray load)
{
    struct handle *h = H(worldHandle);
    h->regions = realloc(h->regions, (h->regionCount + 1) * sizeof *h->regions);
    struct region *r = &h->regions[h->regionCount++];
    memset(r, 0, sizeof *r);
    r->x = regionX;
    r->z = regionZ;
    jsize rows = (*env)->GetArrayLength(env, load);
    for (jsize i = 0; i < rows && i < 16; i++) {
        jbooleanArray row = (*env)->GetObjectArrayElement(env, load, i);
        jsize cols = (*env)->GetArrayLength(env, row);
        (*env)->GetBooleanArrayRegion(env, row, 0, cols < 16 ? cols : 16, r->columns[i]);
        (*env)->DeleteLocalRef(env, row);
    }
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeSaveSelectedChunksOnDisk(JNIEnv *env, jobject self,
        jlong handle, jstring path, jint minRegionX, jint minRegionZ, jint bottomLayer, jint topLayer)
{
    struct handle *h = H(handle);
    char p[4096];
    text(env, path, p, sizeof p);
    FILE *f = fopen(p, "w");
    if (f == NULL)
        return;
    fprintf(f, "world %s\norigin %d %d\nlayers %d %d\n", h->world, minRegionX, minRegionZ, bottomLayer, topLayer);
    for (int i = 0; i < h->regionCount; i++) {
        struct region *r = &h->regions[i];
        fprintf(f, "region %d %d\n", r->x, r->z);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++)
                fputc(r->columns[x][z] ? '#' : '.', f);
            fputc('\n', f);
        }
    }
    fclose(f);
}

/* ChunksRenderer */

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeDispose(JNIEnv *env, jobject self, jlong handle)
{
    /* The handle itself stays allocated: a builder thread may still be finishing a chunk with it. */
    struct handle *h = H(handle);
    free(h->regions);
    h->regions = NULL;
    h->regionCount = 0;
}

/* Called on the building's renderer with the world's handle. */
JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativePutBuildingInMinecraft(JNIEnv *env, jobject self,
        jlong handle, jlong other, jint rotation, jfloat posX, jint layer, jfloat posZ)
{
    struct handle *building = H(handle), *world = H(other);
    char path[4200];
    snprintf(path, sizeof path, "%s%s", world->world, PLACED_FILE);
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return;
    fprintf(f, "building %s\nvariant %d\nlayers %d %d\nsize %d %d\nrotation %d\nposition %g %d %g\n",
            building->building, building->variant, building->minHeight, building->maxHeight,
            building->sizeX, building->sizeZ, rotation, posX, layer, posZ);
    fclose(f);
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeBuildChunk3D(JNIEnv *env, jobject self,
        jlong worldHandle, jint chunkX, jint chunkZ, jint minHeight, jint maxHeight)
{
    putQuad(env, self, H(worldHandle), chunkX, chunkZ, minHeight * 32.0f, 1);
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeBuildChunk2D(JNIEnv *env, jobject self,
        jlong handle, jint chunkX, jint chunkZ)
{
    putQuad(env, self, H(handle), chunkX, chunkZ, 0, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeUVMapIsEmpty(JNIEnv *env, jclass cls)
{
    return uvCount == 0;
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeSetUV(JNIEnv *env, jclass cls, jint regionsCount,
        jint index, jstring regionName, jfloatArray uvArray)
{
    if (regionsCount != uvCount) {
        uvs = realloc(uvs, regionsCount * sizeof *uvs);
        for (int i = uvCount; i < regionsCount; i++)
            uvs[i].name = NULL;
        uvCount = regionsCount;
    }
    if (index < 0 || index >= uvCount)
        return;
    char s[256];
    text(env, regionName, s, sizeof s);
    free(uvs[index].name);
    uvs[index].name = strdup(s);
    (*env)->GetFloatArrayRegion(env, uvArray, 0, 4, uvs[index].uv);
}

/*
 * Nothing to keep: putQuad asks getFloatBuffer for each quad, which starts a new mesh once the
 * position has reached the limit, and a mesh holds 36 vertices past the limit, more than a quad.
 */
JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeSetVertexLimit(JNIEnv *env, jobject self,
        jlong handle, jint vertexLimit)
{
}

JNIEXPORT jint JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetVertexPosition(JNIEnv *env, jobject self, jlong handle)
{
    return H(handle)->vertexPosition;
}

JNIEXPORT void JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeSetVertexPosition(JNIEnv *env, jobject self,
        jlong handle, jint position)
{
    H(handle)->vertexPosition = position;
}

/* The highest block the handle holds: a building's top layer, else the top of the world. */
JNIEXPORT jint JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetTopY(JNIEnv *env, jobject self, jlong handle)
{
    struct handle *h = H(handle);
    return h->kind == BUILDING ? h->maxHeight : WORLD_TOP - 1;
}

JNIEXPORT jfloat JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetPlayerX(JNIEnv *env, jobject self, jlong handle)
{
    return PLAYER_X;
}

JNIEXPORT jfloat JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetPlayerY(JNIEnv *env, jobject self, jlong handle)
{
    return PLAYER_Y;
}

JNIEXPORT jfloat JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetPlayerZ(JNIEnv *env, jobject self, jlong handle)
{
    return PLAYER_Z;
}

JNIEXPORT jint JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetPlayerChunkX(JNIEnv *env, jobject self, jlong handle)
{
    return PLAYER_CHUNK_X;
}

JNIEXPORT jint JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetPlayerChunkZ(JNIEnv *env, jobject self, jlong handle)
{
    return PLAYER_CHUNK_Z;
}

JNIEXPORT jint JNICALL
Java_com_talderex_isometricviewer_View_ChunksRenderer_nativeGetWorldTop(JNIEnv *env, jobject self, jlong handle)
{
    return WORLD_TOP;
}
