/*
 * Three source kinds; ALL caches values() so callers skip the array copy.
 */
package it.ralletix.sbk14;

public enum SourceType {
	eIT_Invalid,
	eIT_Google,
	eIT_CustomFTP;

	public static final SourceType[] ALL = values();
}
