/*
 * Two-state flag telling whether the game's assets are installed.
 */
package it.ralletix.sbk14;

enum AssetsState
{
	
	DT_ASSETS_INSTALLED,
	DT_ASSETS_NOT_INSTALLED
}
