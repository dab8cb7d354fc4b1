package composition;

/**
 * The frame range and rate of an animation; keyframes turn their frames into progress with it.
 */
public class Composition {
	public final float startFrame;
	public final float endFrame;
	public final float frameRate;

	public Composition(float startFrame, float endFrame, float frameRate) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.frameRate = frameRate;
	}

	public float getStartFrame() {
		return startFrame;
	}

	public float getEndFrame() {
		return endFrame;
	}

	public float getDurationFrames() {
		return endFrame - startFrame;
	}

	/**
	 * Duration in milliseconds.
	 */
	public float getDuration() {
		return getDurationFrames() / frameRate * 1000f;
	}
}
