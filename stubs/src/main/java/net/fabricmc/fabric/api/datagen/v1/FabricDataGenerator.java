// Stand-in for Fabric API's FabricDataGenerator: the data generator handed to a datagen entrypoint.
package net.fabricmc.fabric.api.datagen.v1;

/**
 * Empty here, while Fabric API's class extends the game's DataGenerator.
 */
public class FabricDataGenerator {
}
