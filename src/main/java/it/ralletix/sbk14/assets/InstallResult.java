/*
 * Outcome of an install: none yet, success, network failure or storage failure.
 */
package it.ralletix.sbk14.assets;

public enum InstallResult {

	DT_NONE,
	DT_OK,
	DT_NETWORK_ERROR,
	DT_STORAGE_ERROR
}
