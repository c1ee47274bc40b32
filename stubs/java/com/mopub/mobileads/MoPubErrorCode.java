// Stand-in for the MoPub ads SDK (not served by any registry): the stand-in never fails a load,
// so it has no error codes.
package com.mopub.mobileads;

/**
 * No constants, unlike MoPub's error codes.
 */
public enum MoPubErrorCode
{
}
