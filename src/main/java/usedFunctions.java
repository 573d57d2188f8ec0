/*
 * Loads a bundled resource as UTF-8 text, optionally skipping leading characters; read() then cuts
 * the text of rfile into lines at each '\n'.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class usedFunctions {

	// Name of the resource that read() reads
	public String rfile;

	// Lines of rfile; a trailing line break gives no empty line
	public String[] read() {
		Vector lines = new Vector();
		try {
			// An IOException gives an empty array. A missing resource gives a NullPointerException
			// from the reader, which is not caught here.
			String text = readTextFile(rfile, 0);
			int start = 0;
			while (start < text.length()) {
				// Example: "a\n\nb\n" gives "a", "", "b". The final '\n' leaves start at the
				// length, so no empty last line is added. A '\r' before '\n' stays in its line.
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
		} catch (IOException e) {
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// Text of the resource /file in UTF-8, from the character offset from on
	public String readTextFile(String file, int from) throws IOException {
		InputStream is = getClass().getResourceAsStream("/" + file);
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		StringBuffer sb = new StringBuffer();
		try {
			// from counts decoded characters, not bytes.
			reader.skip(from);
			char[] buf = new char[512];
			int len;
			while ((len = reader.read(buf, 0, buf.length)) != -1) {
				sb.append(buf, 0, len);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
