package com.zalsanor;

import standin.Launcher;

/**
 * The mod boots once per test run, as the launcher boots it (registries cannot be filled twice);
 * each test then starts from an emptied world with only Dev in it.
 */
public final class TestWorld {
	private static Launcher launcher;

	public static Launcher fresh() throws Exception {
		if (launcher == null)
			launcher = Launcher.boot();
		launcher.reset();
		return launcher;
	}
}
