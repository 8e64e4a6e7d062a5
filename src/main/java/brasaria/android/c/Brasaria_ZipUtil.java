package brasaria.android.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive (crash dumps before their upload).
 */
public class Brasaria_ZipUtil {

	public static void compress(File src, File destZip) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip));
			try {
				out.putNextEntry(new ZipEntry(src.getName()));
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
