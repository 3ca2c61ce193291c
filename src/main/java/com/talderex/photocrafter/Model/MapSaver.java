/*
 * Builds the colour lookup tables from the tile images in the blocks asset folder and writes them
 * out with Java serialization. save creates two empty maps, putPath fills both in one pass keyed
 * by each tile's average colour, and saveMap writes each one to the root of external storage. The
 * files are color_path.map and color_block.map, the same names ResourceManager.init reads from the
 * assets.
 */
package com.talderex.photocrafter.Model;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.talderex.photocrafter.generator.MapGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MapSaver {
	private static final String BLOCKS_DIR = "blocks";
	
	private static final class InstanceHolder {
        private static final MapSaver INSTANCE = new MapSaver();
    }
	
	public static MapSaver getInstance() {
        return InstanceHolder.INSTANCE;
    }
	    
    private void putPath(HashMap<Integer, String> map, HashMap<Integer, Block> map2,AssetManager am) throws IOException {
    	String[] fileList = am.list(BLOCKS_DIR);
    	if (fileList != null)
    		for (String filename : fileList) {
    			String bitmapName = BLOCKS_DIR + "/" + filename;
    			InputStream bitmapStream = am.open(bitmapName);
    			Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
    			bitmapStream.close();
    			// Averages the top-left 16x16 square, which is the whole tile for 16-pixel images;
    			// a fully transparent square yields MapGenerator.TRANSPARENT_COLOR.
    			int color = MapGenerator.averageColor(bitmap,  0, 0, 16);
    			// The named empty tile is forced onto the transparent key, whatever its pixels
    			// average to.
    			if (bitmapName.equals(ResourceManager.TRANSPARENT_BITMAP_NAME)) {
    				color = ResourceManager.TRANSPARENT_COLOR;
    			}
    			// Tiles with the same average colour overwrite each other, and they do so in both
    			// maps alike.
    			map.put(color, bitmapName);
    			
    			// File names are id or id-damage: 5-2.png gives id 5 and damage 2, and 5.png gives
    			// damage 0. A part that is not numeric throws NumberFormatException, which save
    			// does not catch.
    			String[] values = filename.replaceAll(".png", "").split("-");
    			int id = Integer.valueOf(values[0]);

    	        int damage = 0;
	        	if (values.length > 1)
	        		damage = Integer.valueOf(values[1]);		
    			
    			map2.put(color, new Block(id, damage));
    			
    		}	
    }
    
    private void saveMap(HashMap map,String filename) {
    	try {
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + filename);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(map);
			out.close();
		} catch (IOException e) {
			// A write failure is only logged, so save still logs that the maps were saved.
			Log.e("tester", "error saving map " + e.getMessage());
		}
    }
        
    @SuppressLint("UseSparseArrays")
	public void save(AssetManager am) {
    	HashMap<Integer, String> color_pathMap = new HashMap<>();
        HashMap<Integer, Block> color_blockMap = new HashMap<>();
        
    	try {
        	putPath(color_pathMap, color_blockMap, am);
        	saveMap(color_pathMap, "color_path.map");
        	saveMap(color_blockMap, "color_block.map");
        	Log.d("tester", "maps were saved");

        		
    	} catch (IOException e) {
    		Log.e("error", ""+ e);
    	
    	}
    }
}
