/*
 * Registers an operator-only "batswarm" command that spawns DemoBatEntity instances at random
 * points above the executing player and gives each one the player as its target. With no argument
 * it uses DEFAULT_COUNT; with one, the parser accepts 2 to 40. executeSwarm does all the work and
 * reports and returns how many bats were actually added.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.init.ModEntities;

/**
 * Spawns several demo bats around the executor, targeting them (see {@link org.lorderia.strangerthings.init.ModEntities#DEMO_BAT}).
 */
public class DemoBatSwarmCommand {
	/**
	 * Spawn area: up to 8 blocks out horizontally and 3 to 12 blocks above the player's position.
	 */
	private static final int DEFAULT_COUNT = 15;
	private static final double HORIZONTAL_RADIUS = 8.0;
	private static final double MIN_Y_OFFSET = 3.0;
	private static final double MAX_Y_OFFSET = 12.0;

	public static void register() {
		CommandRegistrationCallback.EVENT.register(DemoBatSwarmCommand::registerCommands);
	}

	private static void registerCommands(
		CommandDispatcher<class_2168> dispatcher,
		class_7157 registryAccess,
		class_2170.class_5364 environment
	) {
		dispatcher.register(class_2170.method_9247("batswarm")
			.requires(source -> source.method_9259(2))
			.executes(context -> executeSwarm(context, DEFAULT_COUNT))
			.then(class_2170.method_9244("count", IntegerArgumentType.integer(2, 40))
				.executes(context -> executeSwarm(context, IntegerArgumentType.getInteger(context, "count")))));
	}

	private static int executeSwarm(CommandContext<class_2168> context, int count)
		throws CommandSyntaxException {
		class_2168 source = context.getSource();
		class_3222 player = source.method_9207();
		class_3218 world = (class_3218) player.method_37908();
		class_243 origin = player.method_19538();
		int spawned = 0;
		class_5819 rng = world.method_8409();

		for (int i = 0; i < count; i++) {
			// The angle is uniform over a full circle and the distance is uniform in [0, 8), so
			// points cluster toward the centre rather than spreading evenly over the disc.
			double angle = rng.method_43058() * Math.PI * 2.0;
			double dist = rng.method_43058() * HORIZONTAL_RADIUS;
			double spawnX = origin.field_1352 + Math.cos(angle) * dist;
			double spawnZ = origin.field_1350 + Math.sin(angle) * dist;
			// Example: a random value of 0.5 gives an offset of 3 + 0.5 * 9 = 7.5 blocks above the
			// player.
			double spawnY = origin.field_1351 + MIN_Y_OFFSET + rng.method_43058() * (MAX_Y_OFFSET - MIN_Y_OFFSET);

			DemoBatEntity bat = (DemoBatEntity) ModEntities.DEMO_BAT.method_5883(world);
			// A failed creation is skipped without retry, so the spawned count can be lower than
			// the requested count.
			if (bat == null) {
				continue;
			}
			// Position and target are set before the entity is added to the world.
			bat.method_5814(spawnX, spawnY, spawnZ);
			bat.method_6449(false);
			bat.method_5980(player);
			world.method_8649(bat);
			spawned++;
		}

		int finalSpawned = spawned;
		source.method_9226(
			() -> class_2561.method_43470("\u00a75[Upside Down] \u00a7fA swarm of \u00a7cdemobats\u00a7f descends! (" + finalSpawned + " spawned)"),
			true);
		// The command result is the number actually spawned, not the number requested.
		return spawned;
	}
}
