/*
 * Names the screen layouts, from download and splash to game, or none.
 */
package it.ralletix.sbk14;

enum LayoutType
{
	DT_DOWNLOAD_LAYOUT,
	DT_SPLASH_LAYOUT,
	DT_GAME_LAYOUT,
	DT_LOADING_TRACKS_LAYOUT,
	DT_NO_LAYOUT
}
