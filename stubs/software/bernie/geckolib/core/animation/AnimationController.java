// Stand-in for GeckoLib's AnimationController: runs its handler each frame and steps its animation by one tick.
package software.bernie.geckolib.core.animation;

import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
	private final T animatable;
	private final String name;
	private final AnimationStateHandler<T> handler;
	private State state = State.STOPPED;
	private RawAnimation current;
	private int stage, ticks;
	private boolean needsReset;

	/** No poses are blended here (that is the game's drawing), so transitionTicks is not used. */
	public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
		this.animatable = animatable;
		this.name = name;
		this.handler = handler;
	}

	public String getName() {
		return name;
	}

	public State getAnimationState() {
		return state;
	}

	/** The name of the animation playing now, or null when the controller is stopped. */
	public String getCurrentAnimationName() {
		return state == State.STOPPED ? null : current.stages.get(stage).name();
	}

	/** Starts the animation unless it is the one already set and no reset was forced. */
	public void setAnimation(RawAnimation animation) {
		if (animation == null || animation.stages.isEmpty()) {
			stop();
		} else if (needsReset || !animation.equals(current)) {
			current = animation;
			stage = 0;
			ticks = 0;
			needsReset = false;
			state = State.RUNNING;
		}
	}

	/** Makes the next setAnimation start over even when given the animation already set. */
	public void forceAnimationReset() {
		needsReset = true;
	}

	public void stop() {
		state = State.STOPPED;
		current = null;
	}

	/**
	 * One frame: the handler (STOP stops the controller), then one tick (0.05 s) of the playing animation.
	 * At its length a looping animation starts over; a once-only one moves on or stops the controller.
	 */
	public void process(Map<String, Animation> animations, String source) {
		if (handler.handle(new AnimationState<>(animatable, this)) == PlayState.STOP) {
			stop();
			return;
		}
		if (state != State.RUNNING)
			return;
		RawAnimation.Stage playing = current.stages.get(stage);
		Animation animation = animations.get(playing.name());
		if (animation == null)
			throw new IllegalStateException("Could not find animation " + playing.name() + " for " + animatable.getClass().getSimpleName() + " in " + source);
		ticks++;
		if (ticks / 20.0 < animation.length())
			return;
		ticks = 0;
		if (!(playing.loop() != null ? playing.loop() : animation.loop()) && ++stage == current.stages.size())
			state = State.STOPPED;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> state);
	}

	public enum State {
		RUNNING,
		TRANSITIONING,
		PAUSED,
		STOPPED
	}
}
