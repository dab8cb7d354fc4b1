// Stand-in for Slidr's com.r0adkll.slidr.model.SlidrConfig: how the swipe-to-close gesture behaves.
package com.r0adkll.slidr.model;

/**
 * Immutable set of swipe-to-close settings: a Builder starts each field at a default, its chained
 * setters replace them, and build copies them all into the config.
 */
public class SlidrConfig {

    private final SlidrPosition position;
    private final float sensitivity;
    private final int scrimColor;
    private final float scrimStartAlpha;
    private final float scrimEndAlpha;
    private final float velocityThreshold;
    private final float distanceThreshold;
    private final boolean edgeOnly;
    private final float edgeSize;

    private SlidrConfig(Builder builder) {
        this.position = builder.position;
        this.sensitivity = builder.sensitivity;
        this.scrimColor = builder.scrimColor;
        this.scrimStartAlpha = builder.scrimStartAlpha;
        this.scrimEndAlpha = builder.scrimEndAlpha;
        this.velocityThreshold = builder.velocityThreshold;
        this.distanceThreshold = builder.distanceThreshold;
        this.edgeOnly = builder.edgeOnly;
        this.edgeSize = builder.edgeSize;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    /**
     * The share of the width, from the edge, where a swipe may start.
     */
    public float getEdgeSize() {
        return edgeSize;
    }

    public static class Builder {
        private SlidrPosition position = SlidrPosition.LEFT;
        private float sensitivity = 1f;
        private int scrimColor = 0xFF000000;
        private float scrimStartAlpha = 0.8f;
        private float scrimEndAlpha = 0f;
        private float velocityThreshold = 5f;
        private float distanceThreshold = 0.25f;
        private boolean edgeOnly;
        private float edgeSize = 0.18f;

        public Builder position(SlidrPosition position) {
            this.position = position;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public Builder scrimColor(int scrimColor) {
            this.scrimColor = scrimColor;
            return this;
        }

        public Builder scrimStartAlpha(float scrimStartAlpha) {
            this.scrimStartAlpha = scrimStartAlpha;
            return this;
        }

        public Builder scrimEndAlpha(float scrimEndAlpha) {
            this.scrimEndAlpha = scrimEndAlpha;
            return this;
        }

        public Builder velocityThreshold(float velocityThreshold) {
            this.velocityThreshold = velocityThreshold;
            return this;
        }

        public Builder distanceThreshold(float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            this.edgeOnly = edgeOnly;
            return this;
        }

        public Builder edgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
