// Stand-in for Forge's DistExecutor: runs code only on the given side. This launcher is a client.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
	public static Dist SIDE = Dist.CLIENT;

	public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
		if (dist == SIDE)
			toRun.get().run();
	}
}
