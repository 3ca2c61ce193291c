/*
 * Lists worlds from a fixed folder on external storage, or from the backups folder when launched
 * in RESTORING mode, and acts on the chosen entry. In SELECTING mode, a chosen world opens the
 * editor activity at once and its RESULT_OK data is forwarded to this activity's caller. In other
 * editing modes, CopyWorldTask first copies the world into the backups folder and only then starts
 * the editor. In RESTORING mode, the task copies a backup back over the world. itemClickEnabled,
 * placingIntent and selectedWorldName are shared between the click handler, the copy task and the
 * activity callbacks.
 */
package com.talderex.isometricviewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.isometricviewer.Utils.WorldManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WorldsListActivity extends AppCompatActivity {

	/**
	 * Worlds and backups live in sibling folders under one external data path, and each world is
	 * addressed by appending its folder name.
	 */
	private static final String EXTERNAL_DATA_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.netease.x19/files/";
	private static final String MINECRAFT_WORLDS_PATH = EXTERNAL_DATA_PATH + "minecraftWorlds/";
	private static final String BACKUPS_PATH = EXTERNAL_DATA_PATH + "buildingsBackups/";
    /**
     * onRequestPermissionsResult checks for this code before refreshing the list.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
	/**
	 * These preference keys are kept separately for PLACING and SELECTING, so each mode has its
	 * own first-time flag.
	 */
	private static final String PREF_FIRST_TIME_SELECTING_KEY = "firstTimeSelecting";
	private static final String PREF_FIRST_TIME_PLACING_KEY = "firstTimePlacing";

	/**
	 * worldNames and worldAdapter stay null until setupWorldListView runs, and refreshWorldList
	 * uses that null state to decide whether to build the list view.
	 */
	private List<String> worldNames;
	private ArrayAdapter<String> worldAdapter;

	/**
	 * Built in onCreate for either the backups path or the worlds path, and reloaded in every
	 * onResume.
	 */
	protected com.talderex.isometricviewer.Utils.WorldManager worldRepository;

	/**
	 * Holds the folder name of the last picked world. It is saved and restored with the instance
	 * state so startEditing and startRestore still work after recreation.
	 */
	private String selectedWorldName;
	/**
	 * Set only when the editor returns RESULT_OK for PLACE_WORLD_REQUEST_CODE, and survives
	 * recreation through the saved instance state.
	 */
	protected boolean placingDone = false;
	private DonePlacingDialog donePlacingFragment;
	/**
	 * Built by startEditing and read later by CopyWorldTask.onCopyFinished, so it must be set
	 * before a PLACING copy finishes.
	 */
	private Intent placingIntent;
	/**
	 * Keeps the launch intent so startEditing can forward all of its extras, including MODE_EXTRA,
	 * to the editor.
	 */
	private Intent launchIntent;
	/**
	 * Lets only one list click through at a time and keeps a second tap from starting a second
	 * copy or editor.
	 */
	private boolean itemClickEnabled = true;

	/**
	 * Returns true only on the first call for a given mode and writes false at once, so every
	 * later call for that mode returns false. Modes other than PLACING and SELECTING get a null
	 * key.
	 */
	private boolean consumeFirstTimeFlag(WorldUtils.Mode mode) {
		String key = null;
		if (mode == WorldUtils.Mode.PLACING) {
			key = PREF_FIRST_TIME_PLACING_KEY;
		} else if (mode == WorldUtils.Mode.SELECTING) {
			key = PREF_FIRST_TIME_SELECTING_KEY;
		}
		// A missing preference counts as first time because of the true default.
		boolean firstTime = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean(key, true);
		if (firstTime) {
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(key, false).apply();
		}
		return firstTime;
	}

	/**
	 * Yes opens a tutorial video without starting editing. No goes straight to startEditing with
	 * the given mode. The dialog cannot be cancelled.
	 */
	private void showInstructionDialog(final WorldUtils.Mode mode) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Info");
		alertDialog.setMessage(R.string.instruction_showd);

		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The video is chosen from the activity's launch mode, not from the mode
				// parameter.
				if ((WorldUtils.Mode) getIntent().getSerializableExtra(AndroidLauncher.MODE_EXTRA) == WorldUtils.Mode.SELECTING) {
					openYoutube(WorldUtils.SELECTING_TUTORIAL_VIDEO_ID);
				} else {
					openYoutube(WorldUtils.PLACING_TUTORIAL_VIDEO_ID);
				}
			}
		});

		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startEditing(mode);
			}
		});

		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Builds the editor intent for the selected world. SELECTING launches it immediately, while
	 * every other mode first runs a backup copy from the worlds folder into the backups folder.
	 */
	private void startEditing(final WorldUtils.Mode mode) {
		String worldPath = MINECRAFT_WORLDS_PATH + selectedWorldName;
		placingIntent = new Intent(this, getEditorClass());
		placingIntent.putExtra("pathToMinecraftWorld", worldPath);
		// putExtras copies all of the launch intent's extras, so the editor receives MODE_EXTRA
		// and any other values the list was started with.
		placingIntent.putExtras(launchIntent);
		if (mode == WorldUtils.Mode.SELECTING) {
			startActivityForResult(placingIntent, AndroidLauncher.WORLD_SELECT_REQUEST_CODE);
		} else {
			String filesPath = MINECRAFT_WORLDS_PATH + selectedWorldName;
			String backupPath = BACKUPS_PATH + selectedWorldName;
			// The task is always created in PLACING mode, so after a successful copy
			// onCopyFinished starts the editor with PLACE_WORLD_REQUEST_CODE whatever mode started
			// this path.
			new CopyWorldTask(new File(filesPath), new File(backupPath), WorldUtils.Mode.PLACING).execute();
		}
	}

	/**
	 * Does nothing when the repository is empty, leaving whatever layout is showing. Otherwise, it
	 * rebuilds the visible list on the UI thread from the repository's current keys.
	 */
	private void refreshWorldList() {
		if (!worldRepository.getWorldNames().isEmpty()) {
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The first refresh after onCreate finds the views unset, so it reinflates
						// the list layout and wires the adapter before filling it.
						if (worldNames == null || worldAdapter == null) {
							setContentView(R.layout.worlds_list_activity);
							setupWorldListView();
						}
						worldNames.clear();
						// The list shows the map's keys, and onWorldSelected later maps a clicked
						// key back to its folder name.
						worldNames.addAll(worldRepository.getWorldNames().keySet());
						worldAdapter.notifyDataSetChanged();
					}
				});
		}
	}

	/**
	 * Creates a fresh backing list and adapter for the list view, so earlier contents are dropped.
	 * Clicks go to onWorldSelected while itemClickEnabled allows them.
	 */
	private void setupWorldListView() {
		ListView worldList = (ListView) findViewById(R.id.worldList);
		worldNames = new ArrayList<>();
		worldAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, worldNames);
		worldList.setAdapter(worldAdapter);
		worldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Accept only the first click until the activity resumes, a restore completes or a copy fails
					if (itemClickEnabled) {
						onWorldSelected(view);
					}
					// Clicks stay disabled until onResume, until a restore finishes or until a copy fails.
					itemClickEnabled = false;
				}
			});
	}

	/**
	 * Reads the clicked row's text and looks up its folder name. RESTORING mode starts a restore,
	 * and any other mode starts editing.
	 */
	protected void onWorldSelected(View view) {
		String folderName = ((TextView) view).getText().toString();
		// If the text is not a key in the map, selectedWorldName becomes null, and startRestore
		// then does nothing.
		selectedWorldName = worldRepository.getWorldNames().get(folderName);
		final WorldUtils.Mode mode = (WorldUtils.Mode) getIntent().getSerializableExtra(AndroidLauncher.MODE_EXTRA);
		if (mode == WorldUtils.Mode.RESTORING) {
			startRestore();
		} else {
			startEditing(mode);
		}
	}

	/**
	 * Does nothing here; a subclass can override it to record the event names passed from
	 * onActivityResult.
	 */
	protected void logEvent(String category) {
	}

	/**
	 * Copies a world folder on a background thread while a progress dialog is shown. On completion
	 * it reports the outcome or, for a successful PLACING copy, starts the editor.
	 */
	private class CopyWorldTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Created in the constructor and told the mode so it can adapt to it; it is added in
		 * onPreExecute and found by its tag when the copy finishes.
		 */
		BackupProgressDialog progressDialog;
		private File sourceDir;
		private File targetDir;
		private WorldUtils.Mode mode;
		private boolean copyFailed;

		public CopyWorldTask(File sourceDir, File targetDir, WorldUtils.Mode mode) {
			this.sourceDir = sourceDir;
			this.targetDir = targetDir;
			this.mode = mode;
			progressDialog = new BackupProgressDialog();
			progressDialog.setWorldMode(mode);
		}

		/**
		 * A folder counts as a world when it exists and contains either levelname.txt or
		 * level.dat.
		 */
		private boolean isWorldFolder(File dir) {
			return dir.exists() && (new File(dir, "levelname.txt").exists() || new File(dir, "level.dat").exists());
		}

		/**
		 * Clears the target, copies the source into it, and copies once more if the result still
		 * does not look like a world. A source that is not a world folder leaves the target
		 * untouched. An IOException is logged and marks the copy as failed.
		 */
		protected Void copyWorld(Void... args) {
			try {
				if (isWorldFolder(sourceDir)) {
					WorldManager.deleteRecursively(targetDir);
					WorldManager.copyRecursively(sourceDir, targetDir);
					// Retry once if the copy did not produce a valid world folder
					if (!isWorldFolder(targetDir)) {
						WorldManager.copyRecursively(sourceDir, targetDir);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				copyFailed = true;
			}
			return null;
		}

		protected void onCopyFinished(Void result) {
			super.onPostExecute(result);
			if (mode == WorldUtils.Mode.RESTORING || copyFailed) {
				// A failed copy reports its error instead of done, and no editor starts on it below.
				itemClickEnabled = true;
				Toast toast = b.a.a.c_2.d(getApplicationContext(), getString(copyFailed ? R.string.copy_failed : R.string.done), Toast.LENGTH_SHORT);
				toast.show();
			}
			// The tag "dialog" must match the one used in onPreExecute, otherwise the progress
			// dialog is never dismissed.
			Fragment prevFragment = getFragmentManager().findFragmentByTag("dialog");
			if (prevFragment != null) {
				((BackupProgressDialog) prevFragment).dismissAllowingStateLoss();
			}

			// placingIntent is the one built by the last startEditing call.
			if (mode == WorldUtils.Mode.PLACING && !copyFailed) {
				startActivityForResult(placingIntent, AndroidLauncher.PLACE_WORLD_REQUEST_CODE);
			}
		}

		@Override
		protected Void doInBackground(Void... args) {
			// AsyncTask runs this on a worker thread, so copyWorld must not touch views.
			return copyWorld(args);
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls this on the UI thread, which lets onCopyFinished show toasts and
			// start activities.
			onCopyFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// commitAllowingStateLoss avoids the exception a normal commit throws when the
			// activity has already saved its state.
			if (progressDialog != null && !progressDialog.isAdded()) {
				getFragmentManager().beginTransaction().add(progressDialog, "dialog").commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Tries the YouTube app's URI scheme first and falls back to the web watch URL when no
	 * activity handles that scheme.
	 */
	public void openYoutube(String id) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id)));
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with null data are ignored for both request codes, so the editor must always
		// return a non-null intent.
		if (data != null)
			if (requestCode == AndroidLauncher.WORLD_SELECT_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// Forwards the editor's selection data unchanged to this activity's caller and
					// closes the list.
					setResult(RESULT_OK, data);
					finish();
				}
			} else if (requestCode == AndroidLauncher.PLACE_WORLD_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// Marks placing as done, adds the done dialog with commitAllowingStateLoss,
					// sets an empty RESULT_OK for this activity's caller, logs the event and calls
					// the onPlacingComplete hook.
					placingDone = true;
					donePlacingFragment = new DonePlacingDialog();
					if (!donePlacingFragment.isAdded()) {
						getFragmentManager().beginTransaction().add(donePlacingFragment, "donePlacingTag").commitAllowingStateLoss();
					}
					setResult(RESULT_OK, new Intent());
					logEvent("DonePastingIntoMinecraft");
					onPlacingComplete();
				} else if (resultCode == RESULT_CANCELED) {
					logEvent("PastingCanceledByUser");
					placingDone = false;
				} else {
					placingDone = false;
				}
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worlds_list_activity);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// On API level 23 and higher, read access must be granted at runtime; until it is, the
		// list may be empty, and the grant callback refreshes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
						PERMISSION_REQUEST_CODE);
			}
		}

		// RESTORING lists the backups folder so the user picks a backup to copy back; every other
		// mode lists the live worlds folder.
		if ((WorldUtils.Mode) getIntent().getSerializableExtra(AndroidLauncher.MODE_EXTRA) == WorldUtils.Mode.RESTORING) {
			worldRepository = new com.talderex.isometricviewer.Utils.WorldManager(BACKUPS_PATH);
		} else {
			worldRepository = new com.talderex.isometricviewer.Utils.WorldManager(MINECRAFT_WORLDS_PATH);
		}

		// Shows the no-worlds layout when the folder is empty; refreshWorldList replaces it only
		// after the repository reports names.
		if (worldRepository.getWorldNames().isEmpty()) {
			setContentView(R.layout.world_list_no_worlds);
		}

		// Stored so startEditing can forward these extras later.
		launchIntent = getIntent();
	}

    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Refreshes only on a grant for this request; a denial leaves the current layout in
			// place.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				refreshWorldList();
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys must match the ones written in onSaveInstanceState.
		this.selectedWorldName = savedInstanceState.getString("worldFolderName");
		this.placingDone = savedInstanceState.getBoolean("placingDone");
	}

    @Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so worlds or backups changed while another activity was in front
		// appear in the list.
		worldRepository.reload();
		refreshWorldList();
		// Re-enables list clicks here, the point where a launched editor has returned.
		itemClickEnabled = true;
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("worldFolderName", selectedWorldName);
		outState.putBoolean("placingDone", placingDone);
	}

	public void resetPlacingDone() {
		placingDone = false;
	}

	/**
	 * Copies the backup named by selectedWorldName back over the world folder of the same name. A
	 * null or empty name does nothing.
	 */
	public void startRestore() {
		if (selectedWorldName != null && !selectedWorldName.isEmpty()) {
			String backupPath = BACKUPS_PATH + selectedWorldName;
			String filesPath = MINECRAFT_WORLDS_PATH + selectedWorldName;
			new CopyWorldTask(new File(backupPath), new File(filesPath), WorldUtils.Mode.RESTORING).execute();
		}
	}

	/**
	 * Does nothing here; onActivityResult calls it after a successful placement so a subclass can
	 * react.
	 */
	protected void onPlacingComplete(){}

	/**
	 * Subclasses can override this to launch a different editor activity; this class returns
	 * AndroidLauncher.
	 */
	public Class getEditorClass() {
		return AndroidLauncher.class;
	}
}
