/*
 * Queues walk events over an archive and hands them out one per step. The first hasNextStep opens
 * the archive as a zip file system, copies its whole tree under a new temp folder and fills the
 * queue in walk order; step takes one event and dispatches it. A .jar or .zip entry, when nested
 * is set, gets a child walker over its extracted copy, and that child serves every step until it
 * is drained. hasNextStep must run before each step, because it is what extracts.
 */
package obrolio.common.progress.filewalker;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedList;

/**
 * Walks an archive one entry a step, depth-first, the root first and last. Each entry is
 * extracted under the temp folder before its listener hears of it. With nested set, an archive
 * inside the archive is walked too, right after its own entry, with the listener's child.
 */
public class ZipWalkerLogic {

	private final Path archive;
	private final String tempDir;
	private final boolean nested;
	private ZipListener listener;
	/**
	 * Null until the first hasNextStep fills it; step relies on that call having run.
	 */
	private LinkedList<ZipWalkerEvent> events;
	/**
	 * Walker over the latest nested archive; cleared once it has no steps left.
	 */
	private ZipWalkerLogic child;
	/**
	 * Reused for every step; after a failed extraction its additional message holds the exception
	 * text.
	 */
	private final FileLogicEvent startOneStepEvent = new FileLogicEvent("StartOneStep");

	public ZipWalkerLogic(Path archive, String tempDir, boolean nested) {
		this.archive = archive;
		this.tempDir = tempDir;
		this.nested = nested;
	}

	public void setZipListener(ZipListener listener) {
		this.listener = listener;
	}

	public boolean hasNextStep() {
		if (events == null) {
			events = new LinkedList<>();
			try {
				extract();
			} catch (IOException ex) {
				// Events queued before the failure are dropped as well, so a broken archive yields
				// no steps at all.
				events.clear();
				startOneStepEvent.setAdditionalMsg(ex.toString());
			}
		}
		return (child != null && child.hasNextStep()) || !events.isEmpty();
	}

	public void step() throws IOException {
		if (child != null && child.hasNextStep()) {
			child.step();
			return;
		}
		// Reached only when the child is drained; dropping it lets the next nested archive get a
		// walker of its own.
		child = null;
		ZipWalkerEvent event = events.remove();
		listener.dispatch(event);
		String name = event.getZippedPath().getFileName().toString();
		// The suffix test is case-sensitive, so an entry named lib.JAR is not walked into.
		if (nested && event.getType() == ZipWalkerEvent.Type.visitFile
				&& (name.endsWith(".jar") || name.endsWith(".zip"))) {
			child = new ZipWalkerLogic(event.getZippedPath(), tempDir, true);
			child.setZipListener(listener.cloneChild());
		}
	}

	/**
	 * Names the entry of the next step.
	 */
	public FileLogicEvent constructStartOneStepEvent() {
		if (child != null && child.hasNextStep()) {
			return child.constructStartOneStepEvent();
		}
		if (events != null && !events.isEmpty()) {
			// For entry d/x.txt of /tmp/a.zip this gives "/tmp/a.zip>/d/x.txt"; on an empty queue
			// the value from the last step stays.
			startOneStepEvent.setValue(archive + ">" + events.peek().getZipPath());
		}
		return startOneStepEvent;
	}

	/**
	 * Extracts every entry under a new folder of the temp folder and queues its events.
	 */
	private void extract() throws IOException {
		Path target = Files.createTempDirectory(Path.of(tempDir), "zip");
		try (FileSystem zipFs = FileSystems.newFileSystem(archive, (ClassLoader) null)) {
			Path zipRoot = zipFs.getPath("/");
			Files.walkFileTree(zipRoot, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					// The zip path is turned into a string because resolving a zip file system
					// path against a default file system path fails; the root relativizes to ""
					// and maps to target itself.
					Path extracted = target.resolve(zipRoot.relativize(dir).toString());
					Files.createDirectories(extracted);
					Files.setLastModifiedTime(extracted, attrs.lastModifiedTime());
					events.add(new ZipWalkerEvent(ZipWalkerEvent.Type.preVisitDirectory, dir, extracted));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Path extracted = target.resolve(zipRoot.relativize(file).toString());
					Files.copy(file, extracted, StandardCopyOption.COPY_ATTRIBUTES);
					events.add(new ZipWalkerEvent(ZipWalkerEvent.Type.visitFile, file, extracted));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					Path extracted = target.resolve(zipRoot.relativize(dir).toString());
					events.add(new ZipWalkerEvent(ZipWalkerEvent.Type.postVisitDirectory, dir, extracted));
					return FileVisitResult.CONTINUE;
				}
			});
		}
	}
}
