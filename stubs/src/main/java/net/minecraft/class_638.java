// Stand-in for Minecraft 1.21.1's client.world.ClientWorld (intermediary class_638): the client's copy of the world
// the player is in, with the game's sky colour, sky and star brightness, its dimension effects, and particles that go
// to the client's particle manager.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final class_5294 dimensionEffects;

    /** The client's world has no block ticks to run: the server's world runs them. */
    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
    }

    public class_638(class_5321<class_1937> registryKey, class_2874 dimensionType, class_6880<class_1959> biome, long seed) {
        super(registryKey, dimensionType, biome, true, seed);
        this.dimensionEffects = class_5294.method_29092(dimensionType);
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entitiesById.values()) {
            if (entity instanceof class_742 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_5294 method_28103() {
        return dimensionEffects;
    }

    public Iterable<class_1297> method_18112() {
        return method_27909();
    }

    public void method_53875(class_1297 entity) {
        method_8649(entity);
    }

    /** The world's tick: time moves on and a lightning flash fades. */
    public void method_8441(BooleanSupplier shouldKeepTicking) {
        time++;
        // The time of day moves on every tick here, whereas the game's client world leaves it
        // still when the daylight-cycle game rule is off.
        timeOfDay++;
        if (method_23789() > 0) {
            method_8509(method_23789() - 1);
        }
    }

    /** Ticks every entity that is not riding another. */
    public void method_18116() {
        // The game ticks each passenger through its vehicle after the vehicle's own tick; here
        // only entities without a vehicle get this call.
        for (class_1297 entity : method_27909()) {
            if (!entity.method_31481() && entity.method_5854() == null) {
                entity.method_5773();
            }
        }
    }

    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1687 == this) {
            // Every particle goes straight to the particle manager, unlike the game, which routes
            // it through the world renderer and drops some by distance from the camera and by the
            // particles option.
            client.field_1713.method_3056(parameters, x, y, z, velocityX, velocityY, velocityZ);
        }
    }

    // The sun's angle in turns, from the time of day (the dimension type's formula); read by class_758 too.
    float skyAngle() {
        double d = method_8532() / 24000.0 - 0.25;
        d -= Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    public class_243 method_23777(class_243 cameraPos, float tickDelta) {
        float angle = skyAngle();
        // The colour comes from the one biome at the camera's block, where the game blends the sky
        // colours of the biomes around it.
        int color = method_23753(class_2338.method_49638(cameraPos)).comp_349().method_8697();
        float daylight = class_3532.method_15363(class_3532.method_15362(angle * (float) (Math.PI * 2)) * 2.0F + 0.5F, 0.0F, 1.0F);
        float r = (color >> 16 & 0xFF) / 255.0F * daylight;
        float g = (color >> 8 & 0xFF) / 255.0F * daylight;
        float b = (color & 0xFF) / 255.0F * daylight;
        if (raining) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.6F;
            // Rain and thunder count at full strength here, where the game scales them by the rain
            // and thunder gradients as the weather fades in and out.
            float keep = 1.0F - 0.75F;
            r = r * keep + grey * (1.0F - keep);
            g = g * keep + grey * (1.0F - keep);
            b = b * keep + grey * (1.0F - keep);
        }
        if (thundering) {
            float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * 0.2F;
            float keep = 1.0F - 0.75F;
            r = r * keep + grey * (1.0F - keep);
            g = g * keep + grey * (1.0F - keep);
            b = b * keep + grey * (1.0F - keep);
        }
        int lightningTicks = method_23789();
        if (lightningTicks > 0) {
            float flash = Math.min(1.0F, lightningTicks - tickDelta) * 0.45F;
            r = r * (1.0F - flash) + 0.8F * flash;
            g = g * (1.0F - flash) + 0.8F * flash;
            b = b * (1.0F - flash) + 1.0F * flash;
        }
        return new class_243(r, g, b);
    }

    public float method_23783(float tickDelta) {
        float brightness = 1.0F - (class_3532.method_15362(skyAngle() * (float) (Math.PI * 2)) * 2.0F + 0.2F);
        brightness = 1.0F - class_3532.method_15363(brightness, 0.0F, 1.0F);
        brightness *= 1.0F - (raining ? 5.0F / 16.0F : 0.0F);
        brightness *= 1.0F - (thundering ? 5.0F / 16.0F : 0.0F);
        return brightness * 0.8F + 0.2F;
    }

    public float method_23787(float tickDelta) {
        float brightness = 1.0F - (class_3532.method_15362(skyAngle() * (float) (Math.PI * 2)) * 2.0F + 0.25F);
        brightness = class_3532.method_15363(brightness, 0.0F, 1.0F);
        return brightness * brightness * 0.5F;
    }
}
