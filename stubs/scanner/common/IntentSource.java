// Stands in for the barcode client's IntentSource: where the scan request came from.
package scanner.common;

public enum IntentSource {
	NONE
}
