/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException
 * (com.google.android.gms.common). The app only catches it around the advertising id lookup;
 * the stand-in AdvertisingIdClient never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
