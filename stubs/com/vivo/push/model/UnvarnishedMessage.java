// Stand-in for the Vivo push SDK's com.vivo.push.model.UnvarnishedMessage (push not rebuilt): a pass-through
// message, its target type and target content (the SDK's own spelling "Traget").
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final int targetType;
    private final String targetContent;

    public UnvarnishedMessage(int targetType, String targetContent) {
        this.targetType = targetType;
        this.targetContent = targetContent;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTragetContent() {
        return targetContent;
    }
}
