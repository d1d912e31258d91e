package com.rentedex.sip.util;

import com.voipswitch.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips all given files to a zip file. 
 */
public final class FileZipper {


	/**
	 * Tries to zip a given set of files into one zip file
	 * 
	 * @param _files files which will be packed into the zip
	 * @param zipFile the target for the zip file
	 */
	public static void zipFiles(Set _files, String zipFile) {
		ZipOutputStream zos = null;
		BufferedInputStream origin = null;
		try {
			FileOutputStream fos = new FileOutputStream(zipFile);
			zos = new ZipOutputStream(new BufferedOutputStream(fos));

			byte data[] = new byte[2048];

			Iterator files = _files.iterator();
			while (files.hasNext()) {
				// The set must hold File objects, otherwise the cast throws and zipping stops.
				File file = (File) files.next();
				Logger.info(String.format("FileUtils Zipping file: %s into: %s", file.getAbsoluteFile(), zipFile));

				FileInputStream fi = new FileInputStream(file);
				origin = new BufferedInputStream(fi, 2048);
				// Entry names are absolute paths. Two files with the same path raise a
				// duplicate-entry ZipException and stop the whole zip.
				ZipEntry entry = new ZipEntry(file.getAbsolutePath());
				zos.putNextEntry(entry);

				int count;

				// Copies in 2048-byte chunks matching the buffer size.
				while ((count = origin.read(data, 0, 2048)) != -1) {
					zos.write(data, 0, count);
				}

				origin.close();
			}

			// Closing writes the zip directory; without it the archive is unreadable. Failures are
			// only logged, and a partial file may remain; the streams are closed either way.
			zos.close();
			Logger.info("FileUtils Zipping finished");
		} catch (Exception e) {
			Logger.info("FileUtils exception during zipping files",e);
		} finally {
			try {
				if (origin != null) origin.close();
				if (zos != null) zos.close();
			} catch (IOException e) {
				// The failure that matters was logged above.
			}
		}
	}
	

}
