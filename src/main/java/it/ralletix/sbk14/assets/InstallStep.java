/*
 * Phase an install is in: downloading, unzipping, or idle.
 */
package it.ralletix.sbk14.assets;

public enum InstallStep {

	DT_DOWNLOAD,
	DT_UNZIP,
	DT_NONE
}
