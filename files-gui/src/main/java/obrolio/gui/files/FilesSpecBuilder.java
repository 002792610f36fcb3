/*
 * Builds the Spec descriptions the files GUI uses to show FileObject and FileRoot entities: which
 * fields are embedded, their localized names from the gui-files bundle, and per-field string
 * converters. buildFileObjectSpec also fills a shared static map of preferred column widths, read
 * back through getWidthMap. The search and root builders leave that map untouched, so it holds
 * whatever the most recent buildFileObjectSpec call stored.
 */
package obrolio.gui.files;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import obrolio.common.gui.entity.Spec;
import obrolio.common.gui.entity.SpecElement;
import obrolio.common.gui.entity.converter.DateConverter;
import obrolio.common.gui.entity.converter.FileSizeConverter;
import obrolio.common.gui.entity.converter.NonEmptyStringConverter;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

public class FilesSpecBuilder {
	/**
	 * Stays null until buildFileObjectSpec first runs, and each call replaces it with a new map
	 * keyed by that call's spec elements.
	 */
	private static Map<SpecElement, Integer> map;
	static ResourceBundle rb = ResourceBundle.getBundle("properties.gui-files");

	public static Spec buildFileObjectSpec() {
		map = new HashMap<>();
		Spec spec = new Spec(FileObject.class);
		// Only size and modification date get display names here; size has no converter, unlike
		// the search spec.
		spec.setEmdeded(
				spec.get("file_size").setDisplayName(rb.getString("FIELD_SIZE")), 
				spec.get("date_modified").setDisplayName(rb.getString("FIELD_TIME_LAST"))
				);
		
		spec.setStringFactory(spec.get("date_modified"), new DateConverter());
		
		// Pixel widths per column, e.g. relative_path gets 250 and file_size 80.
		map.put(spec.get("name"), 150);
		map.put(spec.get("relative_path"), 250);
		map.put(spec.get("file_size"), 80);
		map.put(spec.get("date_modified"), 150);
		
		return spec;
	}

	public static Spec buildFileObjectSearchSpec() {
		Spec spec = new Spec(FileObject.class);
		spec.setEmdeded(
				spec.get("relative_path").setDisplayName(rb.getString("FIELD_PATH")),
				spec.get("file_size").setDisplayName(rb.getString("FIELD_SIZE")),
				spec.get("date_modified").setDisplayName(rb.getString("FIELD_TIME_LAST"))
				);
		
		// Size and date are both shown through converters in search results.
		spec.setStringFactory(spec.get("file_size"), new FileSizeConverter())
			.setStringFactory(spec.get("date_modified"), new DateConverter());
		
		return spec;
	}
	
	public static Map<SpecElement, Integer> getWidthMap() {
		return map;
	}
	
	public static Spec buildFileRootSpec() {
		Spec spec = new Spec(FileRoot.class);
		spec.setDisplayName(rb.getString("FIELD_ROOT"));
		// id is embedded without a display name or the modifiable flag, while name, label,
		// description and location are editable.
		spec.setEmdeded(
				spec.get("id"),
				spec.get("name").setDisplayName(rb.getString("FIELD_NAME")).setModifiable(),
				spec.get("label").setDisplayName(rb.getString("FIELD_LABEL")).setModifiable(),
				spec.get("description").setDisplayName(rb.getString("FIELD_DESCIPTION")).setModifiable(),
				spec.get("location").setDisplayName(rb.getString("FIELD_LOCATION")).setModifiable(),
				spec.get("option").setDisplayName(rb.getString("FIELD_MODE")), //TODO readonly; set String converter
				spec.get("used_size").setDisplayName(rb.getString("FIELD_USED_SIZE")) //TODO readonly; readable
				);

		// The name field goes through a converter for non-empty strings.
		spec.setStringFactory(spec.get("name"), new NonEmptyStringConverter());
		
		return spec;
	}


}
