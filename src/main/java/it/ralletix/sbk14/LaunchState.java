/*
 * Outcomes of the startup asset check, which UpdateCheckTask switches on to pick its next step.
 */
package it.ralletix.sbk14;

enum LaunchState
{
	DT_INIT_GAME,
	DT_DOWNLOAD_ASSET,
	DT_SHOW_UPDATE_DIALOG,
	DT_DO_NOTHING
}
