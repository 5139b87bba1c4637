/*
 * Supplies registry content to data generation: buildRegistry hands the builder two bootstrap
 * callbacks, one for ModBiomes and one for both dimension classes, while onInitializeDataGenerator
 * adds no providers.
 */
package org.lorderia.strangerthings.datagen;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_7877;
import net.minecraft.class_7924;

import org.lorderia.strangerthings.world.biome.ModBiomes;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

public class StrangerThingsDataGenerator implements DataGeneratorEntrypoint {
	@Override
	public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {

	}

	@Override
	public void buildRegistry(class_7877 registryBuilder) {
		registryBuilder.method_46777(class_7924.field_41236, ModBiomes::bootstrap);
		// Both dimension bootstraps run inside one callback because they target the same registry
		// key.
		registryBuilder.method_46777(class_7924.field_41241, context -> {
			UpsideDownDimension.bootstrapType(context);
			AbyssDimension.bootstrapType(context);
		});
	}
}
