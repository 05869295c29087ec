package com.cyvano.apps.fingure.battery.charger;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
