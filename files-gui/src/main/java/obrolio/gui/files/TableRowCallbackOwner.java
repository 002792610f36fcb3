/*
 * Gives row menus the currently chosen file and its root.
 */
package obrolio.gui.files;

import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;

public interface TableRowCallbackOwner {
    FileObject getFileObject();
    FileRoot getFileRoot();
}
