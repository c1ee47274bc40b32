/*
 * Where a zip source lives: packaged assets, downloaded files, or none.
 */
package it.ralletix.sbk14;

public enum StorageType
{
	DT_INTERNAL_ASSETS,
	DT_DOWNLOADED_ASSETS,
	DT_NO_STORAGE_SELECTED
}
