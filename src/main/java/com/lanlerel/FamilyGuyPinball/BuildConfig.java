package com.lanlerel.FamilyGuyPinball;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
