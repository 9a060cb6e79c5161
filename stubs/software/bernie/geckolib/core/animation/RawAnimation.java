// Stand-in for GeckoLib's RawAnimation: the animation names a controller is asked to play, in order.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public class RawAnimation {
	/** loop is null when the animation file's own loop flag decides. */
	record Stage(String name, Boolean loop) {
	}

	final List<Stage> stages = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	/** Plays the animation as its file says: once, or looping when the file sets "loop". */
	public RawAnimation thenPlay(String name) {
		stages.add(new Stage(name, null));
		return this;
	}

	public RawAnimation thenLoop(String name) {
		stages.add(new Stage(name, true));
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RawAnimation other && other.stages.equals(stages);
	}

	@Override
	public int hashCode() {
		return stages.hashCode();
	}

	@Override
	public String toString() {
		return stages.toString();
	}
}
