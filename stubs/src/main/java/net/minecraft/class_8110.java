// Stand-in for Minecraft 1.21.1's entity.damage.DamageType (intermediary class_8110): a damage type's message id
// and the exhaustion it causes.
package net.minecraft;

public record class_8110(String comp_1242, float comp_1244) {
}
