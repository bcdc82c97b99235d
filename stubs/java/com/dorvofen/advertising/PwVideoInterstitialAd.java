// Stand-in for the vendor's video interstitial ad (com.dorvofen.advertising.PwVideoInterstitialAd).
// The app only declares a field of this type, so it has no members.
package com.dorvofen.advertising;

/**
 * Video interstitial ad; none ever plays.
 */
public class PwVideoInterstitialAd {
}
