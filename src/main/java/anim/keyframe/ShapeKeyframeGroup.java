package anim.keyframe;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import model.Mask;
import model.ShapeData;

/**
 * Pairs each mask with one path animation and one opacity animation.
 */
public class ShapeKeyframeGroup {
	public final List<Mask> shapeData;
	public final List<BaseKeyframeAnimation<ShapeData, Path>> pathAnimations;
	public final List<BaseKeyframeAnimation<Integer,Integer>> opacityAnimations;

	public ShapeKeyframeGroup(List<Mask> shapeData) {
		this.shapeData = shapeData;
		this.pathAnimations = new ArrayList<>(shapeData.size());
		this.opacityAnimations = new ArrayList<>(shapeData.size());
		// Both lists are filled in mask order, so index i in each list belongs to mask i.
		for (int i = 0; i < shapeData.size(); i++) {
			pathAnimations.add(shapeData.get(i).getMaskPath().createAnimation());
			opacityAnimations.add(shapeData.get(i).getOpacity().createAnimation());
		}
	}

	public List<BaseKeyframeAnimation<ShapeData, Path>> getPathAnimations() {
		return pathAnimations;
	}

	public List<Mask> getShapeData() {
		return shapeData;
	}

	public List<BaseKeyframeAnimation<Integer,Integer>> getOpacityAnimations() {
		return opacityAnimations;
	}
}
