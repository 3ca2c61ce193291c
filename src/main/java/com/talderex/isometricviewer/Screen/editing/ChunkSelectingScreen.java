/*
 * Shows a selected area region by region, lets the user move its top and bottom layers by holding
 * controls, then renders a screenshot and saves the chunks to disk. The constructor takes the
 * boundary points, and updateBounds derives the region range, layer range and camera target from
 * them. startBuild runs a background task that marks covered cells for each region, then a joining
 * task that waits for it, rebuilds meshes and places the camera. Press handlers set a held flag
 * that render feeds to applyHeldInput each frame, and the matching release handlers rebuild chunks
 * for the new layer range. prepareWorld sets redrawRequested so that the next render captures,
 * saves and returns the result.
 */
package com.talderex.isometricviewer.Screen.editing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.talderex.isometricviewer.GameController;
import com.talderex.isometricviewer.Screen.SelectingScreen;
import com.talderex.isometricviewer.Screen.placement.BuildingSelectScreen;
import com.talderex.isometricviewer.Utils.Assets;
import com.talderex.isometricviewer.Utils.LevelDB.DbSession;
import com.talderex.isometricviewer.Utils.ThreadPool;
import com.talderex.isometricviewer.Utils.ZipUtils;
import com.talderex.isometricviewer.View.hud.BaseControlPanel;
import com.talderex.isometricviewer.View.hud.ZoomMenu;
import com.talderex.isometricviewer.WorldUtils;
import com.talderex.isometricviewer.camera.control.CameraControls;
import com.talderex.isometricviewer.camera.control.KeyControls;
import com.talderex.isometricviewer.camera.input.CameraController;
import com.talderex.isometricviewer.camera.input.CameraRotateInput;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 按区块显示选区，并可通过长按按钮调整选区的底层和顶层，最后截图并保存选区
 */
public class ChunkSelectingScreen extends SelectingScreen
		implements CameraControls, CameraController.CameraCallback
{
	/**
	 * Frames between layer steps; press handlers preload holdTicks with this value, so the first
	 * step happens on the very next frame.
	 */
	private static final int holdThreshold = 8;

	/**
	 * 显示界面中给用户的按钮
	 */
	private ZoomMenu hud;

	/**
	 * 选区覆盖的区域坐标范围
	 */
	private int minChunkX2 = Integer.MAX_VALUE, maxChunkX2 = Integer.MIN_VALUE,
				 minChunkZ2 = Integer.MAX_VALUE, maxChunkZ2 = Integer.MIN_VALUE;

	/**
	 * 请求在下一帧截图并保存选区
	 */
	private boolean redrawRequested = false;

	/**
	 * 后台的区块加载任务
	 */
	private Array<FutureTask<Boolean>> loadTasks = new Array<>();

	/**
	 * 长按计数，每达到holdThreshold帧调整一层
	 */
	private int holdTicks;

	/**
	 * 长按操作标记
	 */
	private boolean lowerHeld = false, raiseHeld = false, shiftingForward = false, shiftingBack = false;

	/**
	 * 根据已选的顶点构造界面
	 * @param game               游戏控制器
	 * @param boundaries         选择区域外围
	 */
	public ChunkSelectingScreen(GameController game, Array<Vector3> boundaries)
	{
		super(game, true, 1,
				Assets.getInstance().getBuildingVertexShader(),
				Assets.getInstance().getBuildingFragmentShader());

		// Order matters: updateBounds calls selectedPoints.first(), so it runs after the points
		// are added and the outline is built, and it fails on an empty selection.
		points.addAll(boundaries);
		buildOutline();
		updateBounds();

		game.showMessageWithCode(Assets.getInstance().getString("removeunwanted"), 5122);
	}

	/**
	 * 根据选区顶点计算底层、顶层、区域范围和相机目标
	 */
	private void updateBounds()
	{
		Vector3 point = selectedPoints.first();
		float xs1 = point.x, xs2 = point.x, zs1 = point.z, zs2 = point.z;
		// Layers are world y divided by 32 with integer truncation, so y=100 gives layer 3;
		// chunkHeight is the bottom layer and renderRadius the top.
		chunkHeight = (int) point.y / 32;
		renderRadius = (int) point.y / 32;

		for(Vector3 point2: selectedPoints)
		{
			xs1 = point2.x < xs1 ? point2.x : xs1;
			xs2 = point2.x > xs2 ? point2.x : xs2;
			zs1 = point2.z < zs1 ? point2.z : zs1;
			zs2 = point2.z > zs2 ? point2.z : zs2;
			// Example: with points at y=40 and y=200, the bottom layer starts at 1 and stays
			// there, and the top layer rises from 1 to 6.
			chunkHeight = point2.y < chunkHeight * 32? (int) point2.y / 32: chunkHeight;
			renderRadius = point2.y > renderRadius * 32? (int) point2.y / 32: renderRadius;

			int chunkX = WorldUtils.toRegionCoord(point2.x), chunkZ = WorldUtils.toRegionCoord(point2.z);

			minChunkX2 = chunkX < minChunkX2? chunkX: minChunkX2;
			maxChunkX2 = chunkX > maxChunkX2? chunkX: maxChunkX2;
			maxChunkZ2 = chunkZ > maxChunkZ2? chunkZ: maxChunkZ2;
			minChunkZ2 = chunkZ < minChunkZ2? chunkZ: minChunkZ2;
		}

		// The integer division happens before multiplying: with top 6 and bottom 1, the target y
		// is 7/2*32 = 96.
		cameraTarget = new Vector3((xs2+xs1)/2f, (renderRadius+chunkHeight)/2 * 32, (zs2+zs1)/2f);
	}

	/**
	 * 在后台按区域标记选区覆盖的区块（每个区域16x16个），并交给native加载
	 */
	private void startChunkLoading()
	{
		// Runs off the render thread and builds, for each region in the range, a 16x16 mask of
		// 32-unit cells covered by the selection.
		FutureTask<Boolean> loadTask = new FutureTask<>(new Callable<Boolean>() {
			public Boolean computeCells()
			{
				float[] points = getVertices();

				for(int offx = minChunkX2; offx <= maxChunkX2; offx++)
				{
					for(int offz = minChunkZ2; offz <= maxChunkZ2; offz++)
					{
						// Both stop checks let a pool shutdown end the loops early with false.
						if(ThreadPool.isStopped()){
							return false;
						}

						boolean[][] gradient = new boolean[16][16];

						for(int dx = 0; dx < 16; dx++){
							// A region is 512 units wide, so offx=2 and dx=3 give startX = 96 +
							// 1024 = 1120.
							int startX = dx * 32;
							startX += offx * 512;

							for(int dz = 0; dz < 16; dz++){
								int startZ = offz * 512;
								startZ += dz * 32;

								if(ThreadPool.isStopped()){
									return false;
								}

								// A cell counts when its centre (startX+16, startZ+16) passes
								// containsPoint, or when a point 1 unit inside its corner lies in
								// the outline polygon.
								if(containsPoint(startX+16, startZ+16)
										|| Intersector.isPointInPolygon(points, 0, points.length, startX + 1.0F, startZ + 1.0F)){
									gradient[dx][dz] = true;
								}
							}
						}

						// Called for every region in the range, even one whose mask has no marked
						// cell.
						nativeLoadChunkArea(chunkRenderer.getHandle(), offx, offz, gradient);
					}
				}

				return true;
			}

			@Override
			public Boolean call()
			{
				return computeCells();
			}
		});

		// Added to the list before it runs, so cancelLoadTasks and the joining task can reach it.
		loadTasks.add(loadTask);
		ThreadPool.execute(loadTask);
	}

	/**
	 * 取消所有加载任务
	 */
	private void cancelLoadTasks()
	{
		for(FutureTask<Boolean> loadTask : loadTasks)
		{
			loadTask.cancel(true);
		}

		loadTasks.clear();
	}

	/**
	 * 应用长按控制的数据
	 */
	private void applyHeldInput()
	{
		// Each branch counts frames while its flag is set and steps one layer per threshold. The
		// camera moves 16 units, half of 32, because its target is the midpoint of the two layers
		// and moves half a layer when one end moves.
		if(lowerHeld)
		{
			holdTicks++;

			if (holdTicks >= holdThreshold) {
				holdTicks = 0;

				if (canLower()) {
					renderRadius--;
					camera.position.y -= 32 / 2;
					hud.setSizeLabel(renderRadius);
				}
			}
		}

		if(raiseHeld)
		{
			holdTicks++;

			if(holdTicks >= holdThreshold){
				holdTicks = 0;

				if(canRaise())
				{
					renderRadius++;
					camera.position.y += 32/2;
					hud.setSizeLabel(renderRadius);
				}
			}
		}

		if(shiftingForward)
		{
			holdTicks++;

			if(holdTicks >= holdThreshold){
				holdTicks = 0;

				if(canShiftForward()){
					chunkHeight++;
					camera.position.y += 32/2;
					hud.setCountLabel(chunkHeight);
				}
			}
		}

		if(shiftingBack)
		{
			holdTicks++;

			if(holdTicks >= holdThreshold){
				holdTicks = 0;

				if(canShiftBack()){
					chunkHeight--;
					camera.position.y -= 32/2;
					hud.setCountLabel(chunkHeight);
				}
			}
		}
	}

	/**
	 * @return true 顶层还能上移
	 */
	private boolean canRaise()
	{
		// The top layer can rise only while it is below the renderer's top.
		return renderRadius < chunkRenderer.getTopY();
	}

	/**
	 * @return true 顶层还能下移
	 */
	private boolean canLower()
	{
		// Keeps the top layer at or above the bottom layer.
		return renderRadius > chunkHeight;
	}

	/**
	 * @return true 底层还能上移
	 */
	private boolean canShiftForward()
	{
		// Keeps the bottom layer at or below the top layer and below the renderer's top.
		return chunkHeight < renderRadius && chunkHeight < chunkRenderer.getTopY();
	}

	/**
	 * @return true 底层还能下移，只有当chunkHeight大于0的时候才能移动
	 */
	private boolean canShiftBack()
	{
		return chunkHeight > 0;
	}

	private void saveScreenshot()
	{
		try {
			// Reads the whole back buffer with flipY true, so rows come out top-first, copies them
			// into an RGBA8888 pixmap and writes building.png to external storage; any failure is
			// logged and not rethrown.
			byte[] pixelData = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

			Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
			BufferUtils.copy(pixelData, 0, pixmap.getPixels(), pixelData.length);
			PixmapIO.writePNG(Gdx.files.absolute(android.os.Environment.getExternalStorageDirectory() + "/building.png"), pixmap);
			pixmap.dispose();
		} catch (Exception e) {
			Gdx.app.error("tester", "can't create screenshot with error:" + e);
		}
	}

	private void saveChunksToDisk()
	{
		long startTime = System.nanoTime();
		File file = new File(game.getSavedName());

		if(file.exists())
		{
			// Any existing output at the saved name is removed before the native save writes it
			// again.
			ZipUtils.deleteRecursively(file);
		}

		// Passes the minimum region corner and the bottom and top layers.
		this.nativeSaveSelectedChunksOnDisk(chunkRenderer.getHandle(), game.getSavedName(), minChunkX2, minChunkZ2, chunkHeight, renderRadius);
		// Nanoseconds divided by 1,000,000 give milliseconds.
		Gdx.app.log("tester", "nativeSaveSelectedChunksOnDisk took " + (System.nanoTime() - startTime) / 1000000L + " ms");
	}

	private void applyCamera()
	{
		cameraTarget.y = (renderRadius+chunkHeight)/2 * 32;
		camera.position.set(cameraTarget);
		camera.direction.set(DIRECTION);
		camera.up.set(UP);
		// Tilts the view 45 degrees downward around the X axis after resetting direction and up.
		camera.rotate(Vector3.X, -45.0F);

		// Uses the negative span of the wider axis in world units: regions x 2..4 and z 1..1 give
		// (2-4)*512 = -1024.
		float pos = maxChunkX2 - minChunkX2 > maxChunkZ2 - minChunkZ2 ?
				(minChunkX2 - maxChunkX2) * 512 : (minChunkZ2 - maxChunkZ2) * 512;

		// The stage can still be null when this runs, so the dolly is skipped then.
		if(stage != null){
			stage.dolly(pos, false);
		}

		camera.update();
	}

	@Override
	protected void updateChunks() {
	}

	@Override
	public void dispose()
	{
		// Shuts the pool down before cancelling; cancel(true) interrupts tasks that are running.
		ThreadPool.shutdown();
		cancelLoadTasks();
		super.dispose();
	}

	@Override
	public void stopCameraAll()
	{
		// Press pattern shared with stopMoveLeft, stopTiltDown and stopSpinLeft: stop current
		// builds, set the held flag and preload the counter.
		if(canShiftBack())
		{
			chunkRenderer.cancelBuild();
			cancelBuild();
			shiftingBack = true;
			holdTicks = holdThreshold;
		}
	}

	@Override
	public void stopMoveLeft()
	{
		if(canRaise())
		{
			chunkRenderer.cancelBuild();
			cancelBuild();
			raiseHeld = true;
			holdTicks = holdThreshold;
		}
	}

	@Override
	public void render(float delta)
	{
		super.render(delta);
		applyHeldInput();

		if(redrawRequested)
		{
			redrawRequested = false;
			// White clear colour matching the white fog passed to renderWithFog, so the capture
			// has a white background.
			Gdx.gl.glClearColor(1, 1, 1, 1);
			// GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			chunkRenderer.renderWithFog(camera, renderRadius, 1, 1, 1,  1f);

			saveScreenshot();

			// Widths count regions inclusively: regions 2..4 give 3.
			int xWidth = maxChunkX2 - minChunkX2 + 1;
			int zWidth = maxChunkZ2 - minChunkZ2 + 1;

			saveChunksToDisk();
			// The widths are passed z first, then x.
			game.finishWithResult(chunkHeight, renderRadius, zWidth, xWidth, chunkRenderer.getWorldTop());
		}
	}

	@Override
	protected void loadChunks(int minX, int maxX, int minZ, int maxZ) {
		for(int chunkX = minX; chunkX <= maxX; chunkX++) {
			for(int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
				// Skips chunks that are already built and stops adding chunks once the pool is
				// stopped or the build task is cancelled.
				if (!chunkRenderer.hasChunk(chunkX, chunkZ) && !ThreadPool.isStopped() && !buildTask.isCancelled()) {
					chunkRenderer.buildChunk(chunkX, chunkZ);
				}
			}

			// Starts an async mesh build after each x column, not once at the end.
			if(!Thread.currentThread().isInterrupted() && !buildTask.isCancelled()) {
				chunkRenderer.buildMeshesAsync();
			}
		}
	}

	@Override
	public void prepareWorld()
	{
		// Ignored while a build is still running.
		if(!building)
		{
			redrawRequested = true;
		}
	}

	@Override
	public void stopMoveUp()
	{
		// Release pattern shared with adjustRenderRadius, stopSpin and stopSpinRight: clear the
		// flag, recentre the target, clear chunks, apply the new height limit and rebuild the
		// whole region range.
		if(raiseHeld){
			raiseHeld = false;
			cameraTarget.y = (renderRadius+chunkHeight)/2 * 32;
			chunkRenderer.clearChunks();
			chunkRenderer.setMaxHeight(renderRadius);
			buildChunksAsync(minChunkX2, maxChunkX2, minChunkZ2, maxChunkZ2);
		}
	}

	@Override
	public void onKeyBack()
	{
		// The preference defaults to true, which returns to BuildingSelectScreen.
		if(Gdx.app.getPreferences("dimensionPrefs").getBoolean("selecting2d", true))
		{
			game.switchScreen(new BuildingSelectScreen(game, points));
		}
		else
		{
			game.switchScreen(new TapSelectingScreen(game, points));
		}
	}

	@Override
	public void adjustRenderRadius()
	{
		if(shiftingBack){
			shiftingBack = false;
			cameraTarget.y = (renderRadius+chunkHeight)/2 * 32;
			chunkRenderer.clearChunks();
			chunkRenderer.setMinHeight(chunkHeight);
			buildChunksAsync(minChunkX2, maxChunkX2, minChunkZ2, maxChunkZ2);
		}
	}

	@Override
	public void stopTiltDown()
	{
		if(canLower())
		{
			chunkRenderer.cancelBuild();
			cancelBuild();
			lowerHeld = true;
			holdTicks = holdThreshold;
		}
	}

	@Override
	public void stopSpin()
	{
		if(lowerHeld)
		{
			lowerHeld = false;
			cameraTarget.y = (renderRadius+chunkHeight)/2 * 32;
			chunkRenderer.clearChunks();
			chunkRenderer.setMaxHeight(renderRadius);
			buildChunksAsync(minChunkX2, maxChunkX2, minChunkZ2, maxChunkZ2);
		}
	}

	@Override
	public void stopSpinLeft()
	{
		if(canShiftForward())
		{
			chunkRenderer.cancelBuild();
			cancelBuild();
			shiftingForward = true;
			holdTicks = holdThreshold;
		}
	}

	@Override
	public void stopSpinRight()
	{
		if(shiftingForward){
			shiftingForward = false;
			cameraTarget.y = (renderRadius+chunkHeight)/2 * 32;
			chunkRenderer.clearChunks();
			chunkRenderer.setMinHeight(chunkHeight);
			buildChunksAsync(minChunkX2, maxChunkX2, minChunkZ2, maxChunkZ2);
		}
	}

	@Override
	protected void startBuild()
	{
		startChunkLoading();

		// Waits for every load task and then prepares meshes, the HUD and the camera on a pool
		// thread.
		FutureTask<Boolean> joinTask = new FutureTask<>(new Callable<Boolean>() {
			public Boolean finishBuild() {
				if(ThreadPool.isStopped()){
					return true;
				}

				// A failed or interrupted task is logged and skipped, so the build goes on with
				// whatever was loaded.
				for(FutureTask<Boolean> task: loadTasks)
				{
					try {
						task.get();
					} catch (InterruptedException | ExecutionException e) {
						Gdx.app.error("tester", e.getMessage());
					}
				}

				// A top layer of 0 is replaced by the renderer's top.
				renderRadius = renderRadius == 0? chunkRenderer.getTopY(): renderRadius;

				hud.hideCursor();
				buildChunksAsync(minChunkX2, maxChunkX2, minChunkZ2, maxChunkZ2);

				if(hud != null)
				{
					hud.setSizeLabel(renderRadius);
					hud.setCountLabel(chunkHeight);
				}

				applyCamera();
				return true;
			}

			@Override
			public Boolean call() {
				return finishBuild();
			}
		});

		ThreadPool.execute(joinTask);
	}

	@Override
	protected long createWorldHandle()
	{
		return nativeCreateSelectedArea(DbSession.getInstance().getHandle());
	}

	@Override
	protected CameraController createStage()
	{
		return new CameraRotateInput(camera, cameraTarget, this);
	}

	@Override
	protected BaseControlPanel createView()
	{
		hud = new ZoomMenu();
		hud.showCursor();
		hud.setSizeLabel(renderRadius);
		hud.setCountLabel(chunkHeight);

		return hud;
	}

	@Override
	protected KeyControls createViewport()
	{
		return this;
	}
}
