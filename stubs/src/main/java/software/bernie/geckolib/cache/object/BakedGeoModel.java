// Stand-in for GeckoLib 4's BakedGeoModel: a model's bone tree as read from its .geo.json.
package software.bernie.geckolib.cache.object;

import java.util.List;

/**
 * There are no model properties here, unlike GeckoLib's.
 */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
