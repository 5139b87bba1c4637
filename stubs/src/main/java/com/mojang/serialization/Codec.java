// Stand-in for DataFixerUpper's Codec: only its type is used (a Feature's config codec).
package com.mojang.serialization;

/**
 * This stub declares no methods, unlike DataFixerUpper's Codec, which encodes and decodes values.
 */
public interface Codec<A> {
}
