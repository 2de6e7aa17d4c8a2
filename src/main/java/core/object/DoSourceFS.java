package core.object;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's source files: source://x from the app's assets, data://x from the app's data folder.
 */
public class DoSourceFS {
	private final Context context;
	private final File dataFolder;

	public DoSourceFS(Context context, File dataFolder) {
		this.context = context;
		this.dataFolder = dataFolder;
	}

	/**
	 * @return the file, or null when there is no such file
	 */
	public DoSourceFile getSourceByFileName(String fileName) throws IOException {
		InputStream in;
		try {
			if (fileName.startsWith("source://"))
				in = context.getAssets().open(fileName.substring("source://".length()));
			else if (fileName.startsWith("data://"))
				in = new FileInputStream(new File(dataFolder, fileName.substring("data://".length())));
			else
				return null;
		} catch (FileNotFoundException e) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new DoSourceFile(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}
}
