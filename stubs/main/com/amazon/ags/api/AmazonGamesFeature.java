// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards
}
