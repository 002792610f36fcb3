/*
 * Persistent record of one storage medium or folder root, mapped to table fileroot, holding its
 * name, creation and burn dates, file count, used size, label, location and a sealed flag. Each
 * field is tagged with one of the P_ constants as its property name. Storage modes live in the
 * single option string: setMode appends tokens to it, and isMd5Enabled and isZipEnabled search it
 * for them.
 */
package obrolio.model.files;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import obrolio.model.hbn.HBAbstractEntity;
import obrolio.model.hbn.PropertyField;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "fileroot")
public class FileRoot extends HBAbstractEntity implements Serializable {

	static public final String P_ID = "id";
	static public final String P_NAME = "name";
	static public final String P_TIMESTAMP = "timestamp";
	static public final String P_DESCRIPTION = "description";
	static public final String P_FILE_NUM = "file_num";
	static public final String P_USED_SIZE = "used_size";
	static public final String P_BURNED_DATE = "burned_date";
	static public final String P_LABEL = "label";
	static public final String P_OPTION = "option";
	static public final String P_LOCATION = "location";
	static public final String P_IS_SEALED = "is_sealed";
	
	@PropertyField(name = P_ID)
	@Column(name = "dbid", nullable = false)
	private Integer dbid; // db item id 
	
	@PropertyField(name = P_NAME)
	@Column(name = "name")
	private String name; // user defined name 

	@PropertyField(name = P_TIMESTAMP)
	@Column(name = "time_stamp", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date timeStamp = new Date(); // creation time

	@PropertyField(name = P_DESCRIPTION)
	private String description;

	@PropertyField(name = P_FILE_NUM)
	@Column(name = "file_number")
	private Integer fileNumber;

	@PropertyField(name = P_USED_SIZE)
	@Column(name = "used_size")
	private Long usedSize;

	@PropertyField(name = P_BURNED_DATE)
	@Column(name = "burned_date")
	private Date burnedDate;

	@PropertyField(name = P_LABEL)
	private String label;

	@PropertyField(name = P_OPTION)
	private String option;

	@PropertyField(name = P_LOCATION)
	private String location;

	/**
	 * Hibernate's true_false type stores the flag as a 'T' or 'F' character rather than a numeric
	 * boolean.
	 */
	@PropertyField(name = P_IS_SEALED)
	@Type(type = "true_false")
	@Column(name = "is_sealed")
	private Boolean isSealed;

	public FileRoot() {
		// Starts empty rather than null, because setMode appends to it and the mode checks call
		// contains on it, which would fail on null.
		option = "";
	}

	public Integer getDbid() {
		return dbid;
	}

	public void setDbid(Integer id) {
		this.dbid = id;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Date getBurnedDate() {
		return burnedDate;
	}

	public void setBurnedDate(Date burnedDate) {
		this.burnedDate = burnedDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(Integer fileNumber) {
		this.fileNumber = fileNumber;
	}

    public Boolean getIsSealed() {
		return isSealed;
	}

	public void setIsSealed(Boolean isSealed) {
		this.isSealed = isSealed;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(Long fileSizeSum) {
		this.usedSize = fileSizeSum;
	}
	
	/**
	 * sets the modes for md5 and zipped
	 * 
	 * @param zipped
	 *            Is data in a ZIP file?
	 * @param md5
	 *            Is this media md5-ed?
	 */
	public void setMode(boolean zipped, boolean md5) {
		// Only adds tokens and never removes them, so passing false leaves an earlier flag set.
		// Repeated calls duplicate tokens, e.g. two setMode(true, false) calls give "zip;zip;",
		// which isZipEnabled still reads as zipped.
		if (zipped) {
			option += "zip;";
		}
		if (md5) {
			option += "md5;";
		}
	}

	/** Have the files md5 been calculated? */
	public boolean isMd5Enabled() {
		// This is a substring test on the accumulated option text, so token order and the
		// separators do not matter.
		return option.contains("md5");
	}

	/** Are the files stored as ZIP file? */
	public boolean isZipEnabled() {
		return option.contains("zip");
	}

	@Override
	public String toString() {
		// Returns the user-defined name, which can be null because its column allows nulls.
		return name;
	}

}
