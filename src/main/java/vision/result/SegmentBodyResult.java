/*
 * Holds a body-segmentation result read by Gson: pose points, face boxes stored four ints per
 * face, a face count, and faces as normalised box values filled by updateFaceBox. updateFaceBox
 * shifts boxes by an offset and divides them by the image size. The indexed accessors return 0 for
 * out-of-range reads and ignore out-of-range writes.
 */
package vision.result;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 分割人体结果
 * 
 */

public class SegmentBodyResult extends BaseResult {
	
	private static final long serialVersionUID = -8318130039458791233L;

	/** 人体关键点数组 **/
	@SerializedName("pose")
	private float[] pose;

	/** 人脸框坐标数组 **/
	@SerializedName("box")
	private int[] box;

	/** 脸个数 **/
	@SerializedName("count")
	private int count;
	
	/**
	 * 脸标准化数值
	 */
	private float[] faces;

	public int[] getBox() {
		return box;
	}

	public int getCount() {
		return count;
	}

	public float[] getPose() {
		return pose;
	}

	public void setBox(int[] box) {
		this.box = box;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPose(float[] pose) {
		this.pose = pose;
	}
	
	public float[] getFaces() {
		return faces;
	}

	public void setFaces(float[] faces) {
		this.faces = faces;
	}

	@Override
	public String toString() {
		return "SegmentBodyResult{" + "count=" + count + ", url=" + getUrl() + ", pose=" + Arrays.toString(pose)
				+ ", box=" + Arrays.toString(box) + '}';
	}

	/**
	 * 更新人脸的位置,width,hight为当前人脸图片的宽度和高度
	 * 
	 * @param dx     图片原始的x坐标
	 * @param dy     图片原始的y坐标
	 * @param width  图片的宽度
	 * @param height 图片的高度
	 */
	public void updateFaceBox(int dx, int dy, int width, int height) {
		// With no faces or no box array nothing changes, and faces keeps its previous value.
		if (count < 1 || this.box == null) {
			return;
		}
		if (dx != 0 || dy != 0) {
			// Only the first two ints of each four-int box are shifted. The box array must hold at
			// least 4*count values.
			for (int i = 0; i < count; i++) {
				int k = i * 4;
				this.box[k] -= dx;
				this.box[k + 1] -= dy;
			}
		}
		// Every entry of box is normalised, with even indices divided by width and odd by height.
		// For example, {100,50,300,250} with width 400 and height 500 gives {0.25,0.1,0.75,0.5}.
		if (width > 0 && height > 0) {
			if (this.box != null && this.box.length > 0) {
				float[] faces = new float[this.box.length];
				for (int i = 0, len = this.box.length; i < len; i++) {
					if (i % 2 == 0) {
						faces[i] = (1.0f * this.box[i]) / width;
					} else {
						faces[i] = (1.0f * this.box[i]) / height;
					}
				}
				this.faces = faces;
			}
		}
	}
	
	public int getBox(int index) {
		// A null array or bad index returns 0, which cannot be told apart from a stored 0.
		if (this.box == null || index < 0 || index >= this.box.length) {
			return 0;
		}
		return this.box[index];
	}
	
	public float getPose(int index) {
		if (this.pose == null || index < 0 || index >= this.pose.length) {
			return 0.0f;
		}
		return pose[index];
	}
	
	public void setBox(int index,int value) {
		// Writes to a null array or a bad index are silently ignored.
		if (this.box == null || index < 0 || index >= this.box.length) {
			return ;
		}
		this.box[index] = value;
	}
}
