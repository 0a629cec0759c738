// Stands in for the barcode client's intent-source enum (obfuscated): where the scan request came from.
package unnamed;

public enum od {
	NONE
}
