/*
 * Zips a folder into an archive and unzips an archive into a folder. A recursive delete clears the
 * output folder before extraction and can remove the source after zipping. Zipping recurses
 * through addDirectoryToZip and addToZip, building each entry name from the folder names on the
 * way down.
 */
package com.talderex.isometricviewer.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final int BUFFER_SIZE = 4096;

	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			if (children != null)
				for (File child : children)
					deleteRecursively(child);
		}

		fileOrDirectory.delete();
	}

	/**
	 * Closing the ZipInputStream also closes the stream passed in.
	 */
	public static void unzip(InputStream zipinputStream, String outputDir) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(zipinputStream);
		extractEntries(zipIn, outputDir);
		zipIn.close();
	}

	public static void unzip(String zipFilePath, String outputDir) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		extractEntries(zipIn, outputDir);
		zipIn.close();
	}


	private static void addToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {
		File folder = new File(srcFile);
		if (folder.isDirectory())
			addDirectoryToZip(path, srcFile, zip);
		else {
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			FileInputStream in = new FileInputStream(srcFile);
			// Entry names are joined with '/' whatever the platform separator is.
			zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
			while ((len = in.read(buf)) > 0)
				zip.write(buf, 0, len);
			in.close();
		}
	}

	public static void zip(String srcFolder, String destZipFile, boolean deleteOriginal) throws IOException {
		FileOutputStream fileWriter = new FileOutputStream(destZipFile);
		ZipOutputStream zip = new ZipOutputStream(fileWriter);
		// Entries are named from the source folder's own name down. For example, zipping
		// /w/MyWorld that holds a/b.dat calls addToZip("MyWorld", ".../a"), then
		// addToZip("MyWorld/a", ".../a/b.dat"), giving the entry "MyWorld/a/b.dat". Empty folders
		// add no entry.
		addDirectoryToZip("", srcFolder, zip);
		zip.flush();
		zip.close();

		// The source is deleted only after the archive has been closed.
		if (deleteOriginal)
			deleteRecursively(new File(srcFolder));
	}

	private static void extractEntries(ZipInputStream zipIn, String outputDir) throws IOException {
		File outputFolder = new File(outputDir);

		// Any existing output folder is wiped first, so extraction replaces its contents instead
		// of merging with them.
		if (outputFolder.exists())
			deleteRecursively(outputFolder);

		// mkdir makes only the last level, so the parent of outputDir must already exist.
		outputFolder.mkdir();
		ZipEntry zipEntry = zipIn.getNextEntry();

		// iterate over entries in the zip file
		while (zipEntry != null) {
			String filePath = zipEntry.getName();
			File newFile = new File(outputDir, filePath);
			// skip entries that would be written outside the output folder
			if (!newFile.getCanonicalPath().startsWith(outputFolder.getCanonicalPath() + File.separator)) {
				zipEntry = zipIn.getNextEntry();
				continue;
			}
			// create all non exists folders
			// else you will hit FileNotFoundException for compressed folder
			if (filePath.endsWith("/"))
				newFile.mkdirs();
			else {
				// Parents are created here because an entry for a file can come before, or
				// without, an entry for its folder.
				File parent = newFile.getParentFile();
				if (parent != null)
					parent.mkdirs();

				FileOutputStream fos = new FileOutputStream(newFile);
				byte[] bytesIn = new byte[BUFFER_SIZE];
				int read;
				while ((read = zipIn.read(bytesIn, 0, BUFFER_SIZE)) != -1)
					fos.write(bytesIn, 0, read);

				fos.close();
				zipIn.closeEntry();
			}
			zipEntry = zipIn.getNextEntry();
		}
	}

	private static void addDirectoryToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException {
		File folder = new File(srcFolder);
		String[] fileNames = folder.list();
		// A folder that cannot be listed adds nothing to the archive.
		if (fileNames == null)
			return;
		for (String fileName : fileNames) {
			// At the top level the path is just the folder's name, and deeper calls append each
			// folder name to it.
			if (path.equals(""))
				addToZip(folder.getName(), srcFolder + "/" + fileName, zip);
			else
				addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
		}
	}
}
