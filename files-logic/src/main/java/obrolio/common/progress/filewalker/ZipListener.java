package obrolio.common.progress.filewalker;

/**
 * Hears each entry of an archive walked by ZipWalkerLogic.
 */
public abstract class ZipListener {

	public abstract void dispatch(ZipWalkerEvent event);

	/**
	 * The listener for an archive found inside the walked one.
	 */
	public abstract ZipListener cloneChild();
}
