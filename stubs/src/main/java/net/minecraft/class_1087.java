// Stand-in for Minecraft 1.21.1's client.render.model.BakedModel (intermediary class_1087): a block or item model
// ready to draw. No model files are loaded here, so the only one is the game's missing model.
package net.minecraft;

public interface class_1087 {
}
