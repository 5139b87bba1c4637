// Stand-in for Minecraft 1.21.1's entity.passive.TameableEntity (intermediary class_1321): its owner, whether it is
// tamed, ordered to sit, and sitting.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1429 implements class_6025 {
    private UUID ownerUuid;
    /**
     * The game keeps the tamed and sitting-pose flags in synced tracked data, not plain fields.
     */
    private boolean tamed;
    private boolean sitting;
    private boolean inSittingPose;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public UUID method_6139() {
        return ownerUuid;
    }

    /**
     * The game also fires the tame-animal advancement trigger for server players here.
     */
    public void method_6170(class_1657 player) {
        this.tamed = true;
        this.ownerUuid = player.method_5667();
    }

    public boolean method_6181() {
        return tamed;
    }

    public boolean method_6171(class_1309 entity) {
        return entity.method_5667().equals(ownerUuid);
    }

    public boolean method_24345() {
        return sitting;
    }

    public void method_24346(boolean sitting) {
        this.sitting = sitting;
    }

    public boolean method_6172() {
        return inSittingPose;
    }

    public void method_6179(boolean inSittingPose) {
        this.inSittingPose = inSittingPose;
    }

    @Override
    public class_1924 method_48926() {
        return method_37908();
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("Owner")) {
            ownerUuid = nbt.method_25926("Owner");
            tamed = true;
        }
        sitting = nbt.method_10577("Sitting");
        inSittingPose = sitting;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
        nbt.method_10556("Sitting", sitting);
    }
}
