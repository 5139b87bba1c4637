// Stand-in for Minecraft 1.21.1's entity.ai.pathing.PathNodeNavigator (intermediary class_13): an A* search over
// block positions, through the nodes its node maker allows, within a node budget.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class class_13 {
    private final class_8 pathNodeMaker;
    private final int range;

    public class_13(class_8 pathNodeMaker, int range) {
        this.pathNodeMaker = pathNodeMaker;
        this.range = range;
    }

    public class_11 method_52(class_1922 world, class_1308 mob, class_2338 target, float followRange, int distance) {
        class_9316 context = new class_9316(world, mob);
        class_2338 start = mob.method_24515();
        Map<class_2338, class_2338> cameFrom = new HashMap<>();
        Map<class_2338, Float> cost = new HashMap<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Float.compare((Float) a[1], (Float) b[1]));
        cost.put(start, 0.0F);
        open.add(new Object[]{start, heuristic(start, target)});
        class_2338 best = start;
        float bestDistance = heuristic(start, target);
        int budget = Math.max(64, range);
        while (!open.isEmpty() && budget-- > 0) {
            class_2338 current = (class_2338) open.poll()[0];
            float currentDistance = heuristic(current, target);
            if (currentDistance < bestDistance) {
                best = current;
                bestDistance = currentDistance;
            }
            if (currentDistance <= distance) {
                best = current;
                break;
            }
            // Unlike the game's land node maker, no diagonal steps are tried: only the four
            // straight neighbours, each at the highest height from one up to two down that passes.
            for (class_2350 direction : new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034}) {
                for (int dy = 1; dy >= -2; dy--) {
                    class_2338 next = current.method_10093(direction).method_10086(dy);
                    if (next.method_19455(start) > followRange) {
                        continue;
                    }
                    class_7 type = pathNodeMaker.method_17(context, next.method_10263(), next.method_10264(), next.method_10260());
                    float penalty = mob.method_5944(type);
                    // The game also takes open, door, water and other nodes whose penalty is not
                    // negative; here only walkable ones pass.
                    if (type != class_7.field_12 || penalty < 0) {
                        continue;
                    }
                    float nextCost = cost.get(current) + 1.0F + penalty;
                    if (nextCost < cost.getOrDefault(next, Float.MAX_VALUE)) {
                        cost.put(next, nextCost);
                        cameFrom.put(next, current);
                        open.add(new Object[]{next, nextCost + heuristic(next, target)});
                    }
                    break;
                }
            }
        }
        if (best.equals(start) && !start.equals(target)) {
            return null;
        }
        List<class_2338> nodes = new ArrayList<>();
        for (class_2338 node = best; node != null && !node.equals(start); node = cameFrom.get(node)) {
            nodes.add(node);
        }
        Collections.reverse(nodes);
        return new class_11(nodes, target);
    }

    private static float heuristic(class_2338 a, class_2338 b) {
        return (float) Math.sqrt(a.method_10262(b));
    }
}
