/*
 * Pairs a folder on disk with its stored record so it can be walked later and its children linked
 * to that record.
 */
package obrolio.logic.files.progress;

import java.io.File;

import obrolio.model.common.entity.FileObject;

class FileWithFileStub {
	public File file;
	public FileObject fileStub;
	
	public FileWithFileStub (File file, FileObject theFileStub) {
		this.file = file;
		this.fileStub = theFileStub;
	}
}
