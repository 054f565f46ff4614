/*
 * Joins the stream's lines with "\n" into one string; on a read error it keeps what it has read so
 * far.
 */
package alliance.museum.brisc.net.cn.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a UTF-8 text stream, such as an asset, whole and closes it. A null stream gives "".
 */
public class ReadTxtFile {
	public static String readTextFile(InputStream inputStream) {
		if (inputStream == null)
			return "";
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// The separator goes only between lines, so a final line break is dropped:
				// "a\nb\n" comes back as "a\nb".
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			// An IOException is only printed; the caller gets the partial text with no sign of the
			// failure.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
