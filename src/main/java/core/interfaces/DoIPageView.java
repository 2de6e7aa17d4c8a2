package core.interfaces;

/**
 * The Activity that shows the pages; modules register for its permission answers.
 */
public interface DoIPageView {
	void registActivityListener(DoRequestPermissionsResultListener listener);
}
