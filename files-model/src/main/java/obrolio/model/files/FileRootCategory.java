/*
 * Persistent named category of file roots, mapped to table fileroot_category, whose parent link is
 * held through an HBRelation object rather than a direct category reference.
 */
package obrolio.model.files;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import obrolio.model.hbn.HBAbstractEntity;
import obrolio.model.hbn.HBRelation;
import obrolio.model.hbn.PropertyField;
import obrolio.model.hbn.RelationField;

@Entity
@Table(name = "fileroot_category")
public class FileRootCategory extends HBAbstractEntity implements Serializable {

	static public final String P_NAME = "name";
	static public final String P_DESCRIPTION = "description";
	static public final String R_PARENT = "parent";
	
	/**
	 * The column is not null, so a category must get a name before it is saved.
	 */
	@PropertyField(name = P_NAME)
	@Column(nullable = false)
	private String  name;
	
	@PropertyField(name = P_DESCRIPTION)
	private String  description;
	
	/**
	 * The category owns this relation: cascade ALL saves and deletes it along with the category,
	 * and orphanRemoval deletes the old relation row when setParent replaces or clears it.
	 */
	@RelationField(name = R_PARENT)
	@OneToOne(cascade= CascadeType.ALL, orphanRemoval=true)
    @JoinColumn
    protected HBRelation parent;
	
	public HBRelation getParent() {
		return parent;
	}

	public void setParent(HBRelation parent) {
		this.parent = parent;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
}
