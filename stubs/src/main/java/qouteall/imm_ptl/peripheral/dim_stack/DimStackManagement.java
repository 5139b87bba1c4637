// Stand-in for Immersive Portals' DimStackManagement.
package qouteall.imm_ptl.peripheral.dim_stack;

import net.minecraft.class_1937;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

import java.util.HashMap;
import java.util.Map;

public class DimStackManagement {
    public static Map<class_5321<class_1937>, class_2680> bedrockReplacementMap = new HashMap<>();
}
