/*
 * Checks that a file root has a name that is not blank, and returns the errors as a list, or null
 * when there are none.
 */
package obrolio.gui.files;

import java.util.LinkedList;
import java.util.List;

import obrolio.common.gui.entity.EntityValidator;
import obrolio.model.files.FileRoot;

public class FileRootEntityValidator implements EntityValidator<FileRoot> {

	@Override
	public List<ValidationError> validate(FileRoot entity) {
		List<ValidationError> ret = new LinkedList<>();
		// Trimming means a name made only of spaces fails too.
		if (entity.getName() == null || entity.getName().trim().isEmpty()) {
			ret.add(new ValidationError(entity, "name", "Need to specify name"));
		}
		return ret.isEmpty()? null : ret;
	}

}
