/*
 * Fixed media kinds, each with a stable integer code for storage.
 */
package obrolio.model.files;

/**
 * Some predefined media types.
 */
public enum FileRootType {
	
	DVD(1),
	CD(2),
	FOLDER(3),
	DVD5(4),
	DVD9(5);
	
	private int value;

	FileRootType(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static FileRootType fromInt(int value) {
		switch (value) {
		case 1:
			return DVD;
		case 2:
			return CD;
		case 3:
			return FOLDER;
		case 4:
			return DVD5;
		case 5:
			return DVD9;
		}
		// Codes outside 1 to 5 give null, so callers must check the result.
		return null;
	}
	
	 public String toString() {
	        switch(this) {
	          case DVD: return "DVD";
	          case CD: return "CD";
	          // Only FOLDER's display text differs from its constant name.
	          case FOLDER: return "Folder";
	          case DVD5: return "DVD5";
	          case DVD9: return "DVD9";
	        }
	        return "";
	 }
}
