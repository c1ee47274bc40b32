package it.ralletix.sbk14;

/**
 * Two values naming a high and a low resolution choice.
 */
public enum ResolutionMode
{
	DT_HIGH_RES,
	DT_LOW_RES
}
