/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Plain: no ad ever loads.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
