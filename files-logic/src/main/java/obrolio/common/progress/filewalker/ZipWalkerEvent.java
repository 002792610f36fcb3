package obrolio.common.progress.filewalker;

import java.nio.file.Path;

public class ZipWalkerEvent {

	public enum Type {
		preVisitDirectory, visitFile, postVisitDirectory
	}

	private final Type type;
	private final Path zipPath;
	private final Path zippedPath;

	public ZipWalkerEvent(Type type, Path zipPath, Path zippedPath) {
		this.type = type;
		this.zipPath = zipPath;
		this.zippedPath = zippedPath;
	}

	public Type getType() {
		return type;
	}

	/** The entry's path inside the archive; "/" is its root. */
	public Path getZipPath() {
		return zipPath;
	}

	/** Where the entry was extracted. */
	public Path getZippedPath() {
		return zippedPath;
	}
}
