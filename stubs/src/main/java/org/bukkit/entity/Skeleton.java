// Stand-in for Bukkit's Skeleton: a normal or a wither skeleton.
package org.bukkit.entity;

public class Skeleton extends LivingEntity {
    public enum SkeletonType { NORMAL, WITHER }

    private SkeletonType skeletonType = SkeletonType.NORMAL;

    Skeleton() {
        super(EntityType.SKELETON);
    }

    public SkeletonType getSkeletonType() {
        return skeletonType;
    }

    public void setSkeletonType(SkeletonType type) {
        this.skeletonType = type;
    }
}
