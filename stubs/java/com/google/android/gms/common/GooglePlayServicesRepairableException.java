// Stand-in for Play services (not served by any registry): a plain checked exception.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
