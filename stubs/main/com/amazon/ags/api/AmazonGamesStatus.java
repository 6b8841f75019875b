// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api;

/** Why the service is not ready; the stand-in is always ready, so it names no reason. */
public enum AmazonGamesStatus {
}
