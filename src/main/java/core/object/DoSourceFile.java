package core.object;

/**
 * One of the app's source files, read as text.
 */
public class DoSourceFile {
	private final String txtContent;

	public DoSourceFile(String txtContent) {
		this.txtContent = txtContent;
	}

	public String getTxtContent() {
		return txtContent;
	}
}
