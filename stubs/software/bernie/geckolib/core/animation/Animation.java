// Stand-in for GeckoLib's baked Animation: one animation of a file, with its loop flag and length in seconds.
package software.bernie.geckolib.core.animation;

public record Animation(String name, boolean loop, double length) {
}
