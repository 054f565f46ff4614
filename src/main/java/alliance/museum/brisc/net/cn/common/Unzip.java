/*
 * Extracts every file entry of a zip into one folder, dropping entry paths and appending a suffix
 * to each name. The zip is read through ZipFile and closed in a finally block. The zip file is
 * deleted only after the loop and close finish without an exception.
 */
package alliance.museum.brisc.net.cn.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip's files flat into a folder, each under its entry's file name with the suffix
 * appended: the thumbnail zip's entry "12" becomes "12s", the name the icon downloads use. The zip
 * is deleted once all its entries are out, so a zip left in the folder means an unfinished unpack.
 */
public class Unzip {
	public static void unZip(String zipPath, String dir, String suffix) throws IOException {
		File folder = new File(dir);
		// mkdirs returns false when the folder already exists; the result is ignored and
		// extraction goes ahead either way.
		folder.mkdirs();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[10240];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Directory entries are skipped; their files still arrive flat because only the
				// last path part is kept below.
				if (entry.isDirectory())
					continue;
				// Only the last path part is kept, so two entries with the same file name in
				// different folders write to the same file, and the later one wins.
				File out = new File(folder, new File(entry.getName()).getName() + suffix);
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				int len;
				while ((len = in.read(buf)) != -1)
					os.write(buf, 0, len);
				os.close();
				in.close();
			}
		} finally {
			zip.close();
		}
		// Reached only when no exception left the try block, so a failed unpack leaves the zip in
		// place.
		new File(zipPath).delete();
	}
}
