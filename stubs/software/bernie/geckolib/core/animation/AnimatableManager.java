// Stand-in for GeckoLib's AnimatableManager: one animatable's controllers by name, in the order added.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * The constructor has the animatable register its controllers, kept by name; repeating a name
 * throws.
 */
public class AnimatableManager {
	private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

	public AnimatableManager(GeoAnimatable animatable) {
		animatable.registerControllers(new ControllerRegistrar());
	}

	public Map<String, AnimationController<?>> getAnimationControllers() {
		return Collections.unmodifiableMap(controllers);
	}

	public class ControllerRegistrar {
		private ControllerRegistrar() {
		}

		public ControllerRegistrar add(AnimationController<?>... added) {
			for (AnimationController<?> controller : added)
				if (controllers.putIfAbsent(controller.getName(), controller) != null)
					throw new IllegalArgumentException("Duplicate animation controller " + controller.getName());
			return this;
		}
	}
}
