// Stand-in for GeckoLib's GeoEntity: the animatable kind an entity implements.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoEntity extends GeoAnimatable {
}
