/*
 * Keeps, per world, whether a corpse has been generated, together with an anchor height, X/Z
 * coordinates and a version number. get fetches or creates the shared instance.
 * markCorpseGenerated sets all five values at once, while setCorpsePosition moves only X and Z and
 * leaves the generated flag alone. Both mutators flag the state for saving, and method_75 and
 * fromNbt round-trip every field under fixed keys.
 */
package org.lorderia.strangerthings.world;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class AbyssMindFlayerState extends class_18 {
	private static final String ID = "strangerthings_abyss_mind_flayer";
	public static final class_18.class_8645<AbyssMindFlayerState> TYPE = new class_18.class_8645<>(
		AbyssMindFlayerState::new, AbyssMindFlayerState::fromNbt, null
	);

	private boolean corpseGenerated;
	/**
	 * Integer.MIN_VALUE means "not recorded". A fresh instance starts with it, and fromNbt falls
	 * back to it whenever a coordinate key is absent.
	 */
	private int anchorY = Integer.MIN_VALUE;
	private int corpseX = Integer.MIN_VALUE;
	private int corpseZ = Integer.MIN_VALUE;
	private int corpseVersion;

	public static AbyssMindFlayerState get(class_3218 world) {
		return (AbyssMindFlayerState)world.method_17983().method_17924(TYPE, ID);
	}

	public boolean isCorpseGenerated() {
		return this.corpseGenerated;
	}

	public int getAnchorY() {
		return this.anchorY;
	}

	public int getCorpseX() {
		return this.corpseX;
	}

	public int getCorpseZ() {
		return this.corpseZ;
	}

	public int getCorpseVersion() {
		return this.corpseVersion;
	}

	public void markCorpseGenerated(int anchorY, int corpseX, int corpseZ, int corpseVersion) {
		this.corpseGenerated = true;
		this.anchorY = anchorY;
		this.corpseX = corpseX;
		this.corpseZ = corpseZ;
		this.corpseVersion = corpseVersion;
		this.method_80();
	}

	/**
	 * corpseGenerated is left unchanged, so calling this before markCorpseGenerated gives real X/Z
	 * values while isCorpseGenerated still returns false.
	 */
	public void setCorpsePosition(int corpseX, int corpseZ) {
		this.corpseX = corpseX;
		this.corpseZ = corpseZ;
		this.method_80();
	}

	public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
		nbt.method_10556("CorpseGenerated", this.corpseGenerated);
		nbt.method_10569("AnchorY", this.anchorY);
		nbt.method_10569("CorpseX", this.corpseX);
		nbt.method_10569("CorpseZ", this.corpseZ);
		nbt.method_10569("CorpseVersion", this.corpseVersion);
		return nbt;
	}

	public static AbyssMindFlayerState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
		AbyssMindFlayerState state = new AbyssMindFlayerState();
		state.corpseGenerated = nbt.method_10577("CorpseGenerated");
		// method_10545 checks for each key first, so a missing coordinate falls back to the
		// MIN_VALUE sentinel rather than to 0.
		state.anchorY = nbt.method_10545("AnchorY") ? nbt.method_10550("AnchorY") : Integer.MIN_VALUE;
		state.corpseX = nbt.method_10545("CorpseX") ? nbt.method_10550("CorpseX") : Integer.MIN_VALUE;
		state.corpseZ = nbt.method_10545("CorpseZ") ? nbt.method_10550("CorpseZ") : Integer.MIN_VALUE;
		// A missing CorpseVersion loads as 0, the same value a fresh instance holds, so both cases
		// compare alike.
		state.corpseVersion = nbt.method_10545("CorpseVersion") ? nbt.method_10550("CorpseVersion") : 0;
		return state;
	}
}
