/*
 * Checks, through FileRoot and FileObject, that properties and relations resolve by their
 * annotated names, that an unknown relation name is rejected, and that a FileObject prints its
 * relative path joined to its file name and accumulates added sizes.
 */
package obrolio.model;

import static org.junit.Assert.*;

import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

import org.junit.Test;

public class EntityTest {

	@Test
	public void propertiesAndRelationsAreFoundByTheirAnnotatedNames() {
		FileRoot root = new FileRoot();
		root.setMode(true, false);
		assertEquals("zip;", root.getPropertyValue(FileRoot.P_OPTION));
		root.setPropertyValue(FileRoot.P_NAME, "Disc");
		assertEquals("Disc", root.getName());

		FileObject parent = new FileObject();
		FileObject child = new FileObject();
		child.getRelation(FileObject.R_PARENT).setTarget(parent);
		assertSame(parent, child.getParent().getTarget());
		// A relation that was never set still resolves, but its target is null.
		assertNull(child.getRelation(FileObject.R_CONTAINER).getTarget());
		try {
			// relationField throws IllegalArgumentException when no field carries this
			// RelationField name.
			child.getRelation("sibling");
			fail("an unknown relation was found");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void fileObjectNamesItsPathUnderTheRootAndSumsSizes() {
		FileObject top = new FileObject();
		top.setFileName("a.txt");
		// An empty relative path yields the bare file name.
		top.setRelativePath("");
		assertEquals("a.txt", top.toString());
		FileObject nested = new FileObject();
		nested.setFileName("b.txt");
		nested.setRelativePath("a/c");
		assertEquals("a/c/b.txt", nested.toString());
		assertEquals(Long.valueOf(0), nested.getFileSize());
		nested.addFileSize(5L);
		nested.addFileSize(7L);
		// 0 + 5 + 7 = 12, read back through the property name rather than the getter.
		assertEquals(Long.valueOf(12), nested.getPropertyValue(FileObject.P_FILE_SIZE));
	}
}
