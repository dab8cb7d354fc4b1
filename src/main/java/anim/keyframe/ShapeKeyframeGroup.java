/*
 * Builds one path animation and one opacity animation for each mask. They are stored in two lists
 * parallel to masks, so index i in either list belongs to masks.get(i).
 */
package anim.keyframe;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import model.Mask;
import model.ShapeData;

public class ShapeKeyframeGroup {
	public final List<Mask> masks;
	public final List<BaseKeyframeAnimation<ShapeData, Path>> pathAnimations;
	public final List<BaseKeyframeAnimation<Integer,Integer>> opacityAnimations;

	public ShapeKeyframeGroup(List<Mask> masks) {
		this.masks = masks;
		// Capacity matches the mask count because the loop below adds exactly one entry per mask
		// to each list.
		this.pathAnimations = new ArrayList<>(masks.size());
		this.opacityAnimations = new ArrayList<>(masks.size());
		for (int i = 0; i < masks.size(); i++) {
			pathAnimations.add(masks.get(i).getMaskPath().createAnimation());
			opacityAnimations.add(masks.get(i).getOpacity().createAnimation());
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<BaseKeyframeAnimation<ShapeData, Path>> getPathAnimations() {
		return pathAnimations;
	}

	public List<Mask> getMasks() {
		return masks;
	}

	public List<BaseKeyframeAnimation<Integer,Integer>> getOpacityAnimations() {
		return opacityAnimations;
	}
}
