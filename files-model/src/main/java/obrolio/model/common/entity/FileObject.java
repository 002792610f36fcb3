/*
 * A persisted record of one scanned file, folder or archive entry: its name, relative folder,
 * size, modification time, folder flag and MD5. Four fields are exposed as named properties for
 * generic views. The parent relation links a record to its folder and the container relation to
 * the archive it was read from. toString rebuilds the entry's path under its root.
 */
package obrolio.model.common.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import obrolio.model.hbn.HBAbstractEntity;
import obrolio.model.hbn.HBRelation;
import obrolio.model.hbn.PropertyField;
import obrolio.model.hbn.RelationField;

/**
 * One file, folder or archive entry of a scanned root, stored in table "fileobject".
 */
@Entity
@Table(name = "fileobject")
public class FileObject extends HBAbstractEntity implements Serializable {

	/**
	 * The property names match the PropertyField annotations below and are what getPropertyValue
	 * accepts; the relation names match the RelationField annotations.
	 */
	static public final String P_NAME = "name";
	static public final String P_RELATIVE_PATH = "relative_path";
	static public final String P_FILE_SIZE = "file_size";
	static public final String P_DATE_MODIFIED = "date_modified";
	static public final String R_PARENT = "parent";
	static public final String R_CONTAINER = "container";

	@PropertyField(name = P_NAME)
	@Column(name = "file_name", nullable = false)
	private String fileName;

	/** Folder of the entry relative to its root; archive entries carry '>' after the archive. */
	@PropertyField(name = P_RELATIVE_PATH)
	@Column(name = "relative_path", length = 4096)
	private String relativePath;

	/**
	 * Starts at 0, so addFileSize can add to a new record without unboxing a null.
	 */
	@PropertyField(name = P_FILE_SIZE)
	@Column(name = "file_size", nullable = false)
	private Long fileSize = 0L;

	@PropertyField(name = P_DATE_MODIFIED)
	@Column(name = "date_modified")
	@Temporal(TemporalType.TIMESTAMP)
	private Date dateModifed;

	@Column(name = "is_dir")
	private Boolean isDir;

	/**
	 * Stays null for folders; the tests expect a 32-character hex value for hashed files.
	 */
	private String md5;

	/**
	 * Each record owns its relation row: cascade ALL saves and deletes the row along with the
	 * record, and orphan removal deletes one that has been replaced. A new object starts with a
	 * fresh HBRelation here, so the field is not null.
	 */
	@RelationField(name = R_PARENT)
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn
	protected HBRelation parent = new HBRelation();

	/**
	 * Targets the archive an entry was read from; the tests check it on archive entries.
	 */
	@RelationField(name = R_CONTAINER)
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn
	protected HBRelation container = new HBRelation();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * A null argument throws on unboxing.
	 */
	public void addFileSize(Long size) {
		this.fileSize += size;
	}

	public Date getDateModifed() {
		return dateModifed;
	}

	public void setDateModifed(Date dateModifed) {
		this.dateModifed = dateModifed;
	}

	public Boolean getIsDir() {
		return isDir;
	}

	public void setIsDir(Boolean isDir) {
		this.isDir = isDir;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public HBRelation getParent() {
		return parent;
	}

	public void setParent(HBRelation parent) {
		this.parent = parent;
	}

	public HBRelation getContainer() {
		return container;
	}

	public void setContainer(HBRelation container) {
		this.container = container;
	}

	/**
	 * The entry's path under its root: "a/b.txt" for b.txt in folder a.
	 */
	@Override
	public String toString() {
		// Top-level entries have no relative path and give just the name, e.g. "a.txt"; otherwise
		// "sub" and "b.txt" give "sub/b.txt".
		if (relativePath == null || relativePath.isEmpty()) {
			return fileName;
		}
		return relativePath + "/" + fileName;
	}
}
