/*
 * Holds an editable scene: its size, name, params and variables maps, an ordered list of top-level
 * layers, and an optional background layer and address group that sits below the scene height.
 * load clears the scene and rebuilds its layers from a Design through DrawingLayerHelper, and
 * toData writes them back. A view attached through attach gets redraws via the InvalidateListener;
 * when no view is attached, the export paths prepare layers before drawing and detach them
 * afterwards. Layer edits record LayerChangeEvents through the DataSource and notify the
 * LayerListener, and undo and redo only replay the "add" action.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.event.LayerChangeEvent;
import app.event.LayerChangeEvent.IndexedData;
import app.core.DataSource;
import app.manager.ServiceLocator;
import app.drawing.design.Design;
import app.drawing2.DrawableLayer;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.GroupLayer;
import app.drawing2.GroupLayer2;
import app.drawing2.Layer;
import app.drawing2.LayerContainer;
import app.drawing2.LayerNode;
import app.drawing2.NodeUtils;
import app.editor.group.DrawingLayer;
import app.editor.group.LayerGroup;
import app.link.PlaceholderResolver;
import app.text.BackgroundLayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scene implements LayerNode, LayerContainer, DataSource.Editable {

	/**
	 * Implemented by the hosting view: postInvalidate is used when the drawn size is unchanged,
	 * and requestLayout (through requestRedraw) when the width or content height changes.
	 */
	public interface InvalidateListener {
		void postInvalidate();
		void postInvalidate(int left, int top, int right, int bottom);
		void requestLayout();
	}

	/**
	 * Receives notice of structural edits to the top-level layer list and of data changes
	 * forwarded by onDataChanged.
	 */
	public interface LayerListener {
		void onLayerAdded(Layer child);
		void onLayerRemoved(Layer child);
		void onLayerChanged(Layer child);
		/**
		 * Layer has been moved
		 * @param fromPosition index moved from
		 * @param toPosition index moved to
		 */
		void onLayerMoved(int fromPosition, int toPosition);
		void onDataChanged(DataSource m, boolean textOnly, boolean isUndoRedo);
	}

	/**
	 * Drawn from index 0 upward, so later entries paint over earlier ones; layerAt searches from
	 * the end for the same reason.
	 */
	public final List<Layer> layers;
	public InvalidateListener invalidateListener;
	public DataSource changeHandler;
	/**
	 * Ratio from scene units to view pixels: layerAt divides touch coordinates by it, draw passes
	 * it to the canvas, and drawTo swaps it for the export ratio while it draws.
	 */
	public float scale;
	public int width;
	public int height;
	public String name;
	/**
	 * params come from the design, are saved by toData and feed getString placeholders; variables
	 * are supplied to load and passed to on-screen drawing and to visibility and hit tests.
	 */
	public final HashMap<String, String> params, variables;

	public DrawableLayer background;
	public GroupLayer address;

	public LayerListener sceneListener;

	public Scene() {
		this.width = this.height = 0;
		this.scale = 1;
		layers = new ArrayList<>();
		params = new HashMap<>();
		variables = new HashMap<>();
	}

	public boolean hasSize() {
		return width > 0 && height > 0;
	}

	/**
	 * Counts as empty without a size, or with no layers, no address and a background that is
	 * absent or blank (no shader, transparent colour, empty uri); the background data must be a
	 * BackgroundLayer for the cast to hold.
	 */
	public boolean isEmpty() {
		return !hasSize() || (layers.size() <= 0 &&
				address == null &&
				(background == null || ((BackgroundLayer) background.getData()).getShader() == null &&
						((BackgroundLayer) background.getData()).getBackground() == Color.TRANSPARENT &&
						TextUtils.isEmpty(((BackgroundLayer) background.getData()).getUri())));
	}

	public void setSceneListener(LayerListener listener) {
		this.sceneListener = listener;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDataSource(DataSource handler) {
		this.changeHandler = handler;
	}

	public DataSource getDataSource() {
		return changeHandler;
	}

	/**
	 * True while the edit history holds a change that can be undone. Without an edit history the
	 * scene can't rule changes out, so the editor compares its data with the saved hash instead.
	 */
	public boolean hasChanges() {
		return changeHandler == null || changeHandler.canUndo();
	}

	/**
	 * Uses requestLayout rather than postInvalidate because callers reach it when the scene's
	 * drawn size has changed.
	 */
	private void requestRedraw() {
		if(invalidateListener != null) invalidateListener.requestLayout();
	}

	public final void prepareLayers() {
		prepareLayer(background);
		prepareLayer(address);
		for(Layer child : layers) {
			prepareLayer(child);
		}
	}

	/**
	 * Depth-first and recursive: each group is prepared before its children, all with this scene
	 * passed in.
	 */
	public final void prepareLayer(Layer layer) {
		if(layer == null) return;
		layer.prepare(this);
		if(layer instanceof GroupLayer) {
			for(Layer child : (List<Layer>) ((GroupLayer) layer).getChildren()) {
				prepareLayer(child);
			}
		}
	}

	/**
	 * Only top-level layers without a parent are attached, so re-attaching after load does not
	 * link a layer twice; addChild(null) then posts the first redraw.
	 */
	public void attach(InvalidateListener view) {
		this.invalidateListener = view;

		for(Layer child : layers) {
			if(child.parent() == null) child.attachTo(this);
		}

		if(background != null) background.attachTo(this);
		if(address != null) address.attachTo(this);
		addChild(null);
	}

	/**
	 * Failures during detaching are swallowed so that the listener is always cleared at the end.
	 */
	public void detach() {
		try {
			for(Layer child : layers) {
				if(child.parent() != null) child.detachFrom(this);
			}

			if(background != null) background.detachFrom(this);
			if(address != null) address.detachFrom(this);
		} catch(Exception ignore) {}

		this.invalidateListener = null;
	}

	/**
	 * Keeps scale and both listeners; each layer is detached before the list is emptied, so none
	 * stays linked to this scene.
	 */
	public void clear() {
		this.name = null;
		this.height = this.width = 0;
		this.params.clear();
		this.variables.clear();

		for(Layer child : layers) {
			child.detachFrom(this);
		}

		if(background != null) {
			background.detachFrom(this);
			background = null;
		}

		if(address != null) {
			address.detachFrom(this);
			address = null;
		}

		layers.clear();
	}

	public void load(Design data) {
		load(data, null);
	}

	public void load(Design data, HashMap<String, String> variables) {
		if(data == null) return;

		// The old size must be read before clear, which zeroes width and height, so the reload can
		// tell whether a relayout is needed.
		final int oldWidth = getWidth();
		final int oldHeight = getContentHeight();

		clear();

		if(variables != null && variables.size() > 0) {
			this.variables.putAll(variables);
		}

		final Design design = data;
		if(design.getParams() != null && design.getParams().size() > 0) {
			this.params.putAll(design.getParams());
		}

		this.name = design.getName();
		this.width = design.getWidth();
		this.height = design.getHeight();

		Layer layer;
		for(DrawingLayer child : design.getLayers()) {
			layer = DrawingLayerHelper.create(child);
			// Layers that DrawingLayerHelper cannot build come back null and are skipped.
			if(layer != null) this.layers.add(layer);
		}

		this.background = (DrawableLayer) DrawingLayerHelper.create(design.getBackground());
		// Runs after width and height are set, because replaceAddress does nothing without a size
		// and scales the address to the new width.
		replaceAddress(design.getAddress());

		if(invalidateListener != null) {
			// re-attach all layers after loading
			attach(invalidateListener);

			invalidateOrRedraw(oldWidth, oldHeight);

			if(oldWidth != getWidth() || oldHeight != getContentHeight()) requestRedraw();
		}
	}

	public void refreshLayers() {
		for(Layer child : layers) {
			child.refresh();
		}

		if(background != null) background.refresh();
		if(address != null) address.refresh();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getContentHeight() {
		// Address height is added below the scene: a height of 1000 with an address 200 high gives
		// 1200.
		return address != null? (int) (height + address.getData().getH()) : height;
	}

	/**
	 * Without a size, with a target under 1 pixel or with an unchanged size, this returns before
	 * anything is modified.
	 */
	public void resize(int width, int height, int gravity, boolean scaleResources) {
		if(!hasSize() || width < 1 || height < 1 || (width == this.width && height == this.height)) {
			return;
		}

		float scale = 1;
		float dx, dy;

		if(scaleResources) {
			// Example: 800x600 resized to 400x400 with scaleResources gives scale 0.5, so the
			// scene first becomes 400x300; the int fields are truncated by the compound
			// assignment.
			scale = width * 1f / this.width;

			// scale the current size to the new width
			this.width *= scale;
			this.height *= scale;
		}

		// offset by difference in sizes depending on gravity value
		// (1-3: top row, 4: left, 5: right, 6-8: bottom row, anything else: centered)
		dx = (width - this.width) / 2f;
		dy = (height - this.height) / 2f;
		// Continuing the example, the centered default gives dx 0 and dy 50; gravity 1-3 pins dy
		// to 0, and 6-8 give dy 100 to align with the bottom edge.
		if(gravity == 1 || gravity == 4 || gravity == 6) {
			dx = 0;
		} else if(gravity == 3 || gravity == 5 || gravity == 8) {
			dx = width - this.width;
		}

		if(gravity == 1 || gravity == 2 || gravity == 3) {
			dy = 0;
		} else if(gravity == 6 || gravity == 7 || gravity == 8) {
			dy = height - this.height;
		}

		this.width = width;
		this.height = height;

		// apply to all layers immediately
		for(Layer child : layers) {
			// Scaling comes before offset so the offset is applied in the new units rather than
			// being scaled as well.
			if(scaleResources) child.getData().scale(scale);
			child.getData().offset(dx, dy);
		}

		if(background != null) {
			((BackgroundLayer) background.getData()).resize(0, 0, width, height);
		}

		if(address != null) {
			DrawingLayer data = address.getData();
			// The address is stretched to the full new width and placed at the new scene height,
			// the same placement replaceAddress uses.
			float addressScale = width / data.getW();
			data.scale(addressScale);
			data.setX(0);
			data.setY(height);
		}

		// refresh all layers
		refreshLayers();

		requestRedraw();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public float getScaleX() {
		return NodeUtils.getScale(this);
	}

	@Override
	public float getScaleY() {
		return scale;
	}

	public Bitmap exportOpaqueBitmap(int width, Map<String, String> params) {
		if(width < 1 || !hasSize()) return null;

		// Height keeps the content aspect ratio: content 800x1200 exported at width 400 gives a
		// 400x600 bitmap.
		final Bitmap bitmap = Bitmap.createBitmap(width, (int) (getContentHeight() * width * 1f / getWidth()), Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);

		// RGB_565 has no alpha channel, so the bitmap is filled white before drawing.
		canvas.drawColor(Color.WHITE);
		// layers need preparing when no view is attached
		if(invalidateListener == null) prepareLayers();
		// Draws in interactive-only mode at the export ratio; unlike drawTo, the scale field is
		// left unchanged and no "export" event is sent.
		drawLayers(canvas, true, canvas.getWidth() * 1f / getWidth(), params);
		// Undoes the prepareLayers above when no view owns the layers.
		if(invalidateListener == null) detach();

		return bitmap;
	}

	public Bitmap exportBitmap(Bitmap.Config config, int width, Map<String, String> params) {
		if(width < 1 || !hasSize()) return null;

		final Bitmap bitmap = Bitmap.createBitmap(width, (int) (getContentHeight() * width * 1f / getWidth()), config);
		final Canvas canvas = new Canvas(bitmap);

		// Other configs keep the bitmap's initial transparent pixels.
		if(config == Bitmap.Config.RGB_565) canvas.drawColor(Color.WHITE);

		if(!drawTo(canvas, params)) {
			// The bitmap is recycled when drawTo refuses to draw, so callers receive null and not
			// a blank image.
			if(!bitmap.isRecycled()) bitmap.recycle();
			return null;
		}

		return bitmap;
	}

	public boolean drawTo(Canvas canvas, Map<String, String> params) {
		if(!hasSize() || canvas == null) return false;

		// layers need preparing when no view is attached
		if(invalidateListener == null) prepareLayers();

		// The scale field holds the canvas ratio while the export event and drawing run, and is
		// restored so the on-screen scale stays unchanged.
		final float previousScale = scale;
		scale = canvas.getWidth() * 1f / getWidth();
		// Sent to the background, the address and each non-null top-level layer through
		// propagateEvent.
		propagateEvent("export", 1);
		drawLayers(canvas, false, scale, params);
		scale = previousScale;

		if(invalidateListener == null) detach();

		return true;
	}

	public void setAddress(app.editor.group.GroupLayer data) {
		if(!hasSize()) return;

		// Sizes are captured before the swap so invalidateOrRedraw can choose between a redraw and
		// a relayout, since the address changes the content height.
		final int width = getWidth(), height = getContentHeight();

		if(replaceAddress(data)) {
			// The new address is only attached when a view is present, matching attach.
			if(invalidateListener != null && address != null) address.attachTo(this);
			invalidateOrRedraw(width, height);
		}
	}

	public final boolean replaceAddress(app.editor.group.GroupLayer data) {
		// Returns false without changes when the scene has no size or when there is neither an old
		// nor a new address.
		if(width >= 1 && height >= 1 && (data != null || this.address != null)) {
			if(this.address != null) this.address.detachFrom(this);

			if(data == null) {
				this.address = null;
			} else {
				// Scales the given data in place so it spans the scene width, e.g. a 540-wide
				// address in a 1080-wide scene is scaled by 2, then it is placed at the scene's
				// bottom edge and disabled.
				float scale = width / data.getW();
				data.scale(scale, scale);
				data.setX(0);
				data.setY(height);
				data.setDisabled(true);
				this.address = (GroupLayer) DrawingLayerHelper.create(data);
			}

			return true;
		}

		return false;
	}

	/**
	 * Update the view via {@link #addChild(Layer)} if the size is unchanged, otherwise request a new layout
	 */
	public final void invalidateOrRedraw(int prevWidth, int prevHeight) {
		if(prevWidth == getWidth() && prevHeight == getContentHeight()) {
			addChild(null);
		} else {
			requestRedraw();
		}
	}

	public GroupLayer getAddress() {
		return address;
	}

	public String getParam(String key) {
		// Yields null for an empty or unknown key.
		return TextUtils.isEmpty(key) || !params.containsKey(key)? null : params.get(key);
	}

	public boolean setParam(String key, String value) {
		if(TextUtils.isEmpty(key)) return false;
		// An empty value removes the key, so this setter never stores an empty value.
		if(TextUtils.isEmpty(value)) params.remove(key);
		else params.put(key, value);

		return true;
	}

	@Override
	public String getString(String key) {
		// The key text has its placeholders resolved against params by the PlaceholderResolver
		// from the ServiceLocator.
		return ServiceLocator.get(PlaceholderResolver.class).replacePlaceholders(key, params);
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getVariables() {
		return variables;
	}

	@Override
	public boolean insertLayers(final int index, Layer... layers) {
		if(layers == null || layers.length < 1) return false;
		final List<IndexedData> dataList = new ArrayList<>(); // just to collect change data

		Layer layer = null;
		// An index that is negative or past the end appends.
		int insertIndex = index < 0 || index > this.layers.size()? this.layers.size() : index;
		final List<Layer> added = new ArrayList<>();

		// The array is walked backwards and each layer is inserted at the same index, so the final
		// order matches the array: [A, B] at index 2 puts B at 2, then A at 2, pushing B to 3.
		// Null layers and layers already present are skipped.
		for(int i=layers.length-1;i>=0;i--) {
			layer = layers[i];
			if(layer == null || this.layers.contains(layer)) continue;

			layer.attachTo(this);

			// A GroupLayer2 is not inserted itself; its children are attached and inserted in its
			// place, though the listener is told about the GroupLayer2.
			if(layer instanceof GroupLayer2) {
				final List<Layer> list = ((LayerGroup) ((GroupLayer2) layer).getData()).getLayers();
				for(int j=list.size()-1;j>=0;j--) {
					((Layer) list.get(j)).attachTo(this);
					// insert backwards
					this.layers.add(insertIndex, (Layer) list.get(j));
					added.add((Layer) list.get(j));
				}
			} else {
				this.layers.add(insertIndex, layer);
				added.add(layer);
			}

			if(sceneListener != null) sceneListener.onLayerAdded(layer);
		}

		if(changeHandler != null) {
			// Indices are read after every insert, so they are final positions, which undo of
			// "add" removes.
			for(Layer l : added) dataList.add(new IndexedData(this.layers.indexOf(l), l.toData()));
		}

		// applyStyle only records when a DataSource is set; without one the empty list is never
		// filled.
		applyStyle(LayerChangeEvent.obtain("add", dataList));
		addLayers(layers);

		// layer is the last one processed, which is the first array element.
		addChild(layer);

		return true;
	}

	/**
	 * A top-level layer of this scene whose element holds no content (text or image uri) yet.
	 */
	public boolean isEmptyLayer(Layer layer) {
		return layers.contains(layer) && TextUtils.isEmpty(layer.getDrawingLayer().getContentValue());
	}

	public boolean containsLayer(Layer layer) {
		// Besides the background, the address and the top-level list, this also searches the
		// address and top-level groups through GroupLayer.containsChild.
		return layer != null && (layer == background || layer == address || layers.contains(layer) ||
				(address != null && address.containsChild(layer)) ||
				findInGroups(layer));
	}

	private boolean findInGroups(Layer layer) {
		for(Layer child : layers) {
			if(child != null && (child instanceof GroupLayer) && ((GroupLayer) child).containsChild(layer)) return true;
		}

		return false;
	}

	@Override
	public void addLayers(Layer... layers) {
		// Reports only the first layer, or null for an empty array.
		if(sceneListener != null) sceneListener.onLayerChanged(layers == null || layers.length < 1? null : layers[0]);
	}

	@Override
	public boolean swapLayers(int fromPosition, int toPosition) {
		// Both positions must be valid indices; the move is recorded before the swap.
		if(fromPosition < 0 || toPosition < 0 || fromPosition >= layers.size() || toPosition >= layers.size()) return false;

		if(changeHandler != null) applyStyle(LayerChangeEvent.obtain("move", fromPosition, toPosition));
		Collections.swap(layers, fromPosition, toPosition);
		addChild(null);

		if(sceneListener != null) sceneListener.onLayerMoved(fromPosition, toPosition);

		return true;
	}

	@Override
	public boolean removeLayers(Layer... layers) {
		if(layers == null || layers.length < 1) return false;

		final List<IndexedData> dataList = new ArrayList<>(); // just to collect change data
		Layer layer = null;
		int index = -1;

		// Indices are taken at the moment of each removal, after the later array entries have
		// already been removed; layers not in the top-level list are skipped.
		for(int i=layers.length-1;i>=0;i--) {
			layer = layers[i];
			index = layer == null? -1 : this.layers.indexOf(layer);
			if(index < 0) continue;

			this.layers.remove(index);
			layer.detachFrom(this);
			if(changeHandler != null) dataList.add(new IndexedData(index, layer.toData()));
			if(sceneListener != null) sceneListener.onLayerRemoved(layer);
		}

		applyStyle(LayerChangeEvent.obtain("remove", dataList));
		addLayers(layers);

		// layer ends as the first array element, or whatever the loop left there if it was
		// skipped.
		addChild(layer);

		return true;
	}

	@Override
	public boolean containsLayer(GroupLayer layer) {
		// Dissolves a top-level group: it is removed and its children take its index in their own
		// order; false when the group is not top-level. No change event is recorded.
		int index = layer == null? -1 : layers.indexOf(layer);
		if(index < 0) return false;

		layer.detachFrom(this);
		layers.remove(layer);

		List<Layer> list = layer.getChildren();
		Layer child;

		for(int i=list.size()-1;i>=0;i--) {
			child = list.get(i);
			// The group's transform is applied to each child before it becomes top-level.
			layer.applyParentTransform(child);

			// Children are attached only while a view is present.
			if(invalidateListener != null) child.attachTo(this);

			layers.add(index, child);
		}

		addLayers(layer);

		addChild(layer);

		if(sceneListener != null) sceneListener.onLayerRemoved(layer);

		return true;
	}

	@Override
	public GroupLayer obtainLayer(Layer... layers) {
		// At least two layers must be passed; only those in the top-level list are grouped.
		if(layers == null || layers.length < 2) return null;

		List<GroupLayer.IndexedLayer> list = new ArrayList<>();
		int index;
		for(Layer child : layers) {
			index = this.layers.indexOf(child);
			if(index >= 0) {
				list.add(new GroupLayer.IndexedLayer(index, child));
			}
		}

		// Only an empty match list returns null, so a single matching layer still gets wrapped in
		// a group.
		if(list.size() < 1) return null;

		Collections.sort(list);

		// Removal runs from the end of the sorted list; the group then takes the index of the
		// first sorted entry.
		for(int i=list.size()-1;i>=0;i--) {
			list.get(i).getLayer().detachFrom(this);
			this.layers.remove(list.get(i).getLayer());
		}

		index = list.get(0).getIndex();

		GroupLayer group = new GroupLayer<>(new app.editor.group.GroupLayer());

		List<Layer> children = new ArrayList<>();
		for(GroupLayer.IndexedLayer data : list) {
			children.add(data.getLayer());
		}

		group.insertLayers(-1, children.toArray(new Layer[children.size()]));

		// The new group is attached only while a view is present, matching attach.
		if(invalidateListener != null) group.attachTo(this);

		this.layers.add(index, group);
		addLayers(group);

		addChild(group);

		if(sceneListener != null) sceneListener.onLayerAdded(group);

		return group;
	}

	public final GroupLayer findLayer(String path) {
		// The path is comma-separated child indices, e.g. "2,0" means child 0 of top-level layer
		// 2; a bad first index or a non-group there returns null.
		if(path == null || path.isEmpty()) return null;
		String[] parts = path.split(",");
		GroupLayer item = null;

		try {
			item = (GroupLayer) layers.get(Integer.parseInt(parts[0]));
		} catch(Exception ignore) {}

		if(item == null) return null;

		for(int i=1,len=parts.length;i<len;i++) {
			try {
				item = (GroupLayer) item.getChildren().get(Integer.parseInt(parts[i]));
			} catch(Exception ignore) {}
			if(item == null) return null;
		}

		return item;
	}

	@Override
	public boolean undo(DataSource m, String action, String path, Serializable[] data) throws Exception {
		final int total = data == null? 0 : data.length;

		boolean applied = false;

		List<Layer> layers;

		if("add".equals(action) && total > 0) {
			GroupLayer layer = findLayer(path);
			layers = layer == null? this.layers : layer.getChildren();

			for(int i=0;i<total;i++) {
				layers.remove(((IndexedData) data[i]).getIndex());
			}

			applied = true;

			if(layer == null) {
				addChild(null);
			} else {
				layer.updateBounds();
				layer.notifyChanged(true);
			}
		}

		return applied;
	}

	@Override
	public boolean redo(DataSource m, String action, String path, Serializable[] data) throws Exception {
		final int total = data == null? 0 : data.length;

		boolean applied = false;

		List<Layer> layers;

		if("add".equals(action) && total > 0) {
			GroupLayer layer = findLayer(path);
			LayerNode parent;
			layers = layer == null? this.layers : layer.getChildren();
			// New layers get the found group as parent, or this scene only while a view is
			// attached, otherwise no parent.
			parent = layer == null? invalidateListener == null? null : this : layer;

			IndexedData item;
			// Reinserted in reverse data order at their recorded indices.
			for(int i=total-1;i>=0;i--) {
				item = (IndexedData) data[i];
				// Each layer is rebuilt from its saved DrawingLayer, not taken from earlier
				// instances.
				layers.add(item.getIndex(), DrawingLayerHelper.createWithParent((DrawingLayer) item.getData(), parent));
			}

			if(layer == null) {
				addChild(null);
			} else {
				layer.updateBounds();
				layer.notifyChanged(true);
			}

			applied = true;
		}

		return applied;
	}

	@Override
	public void applyStyle(LayerChangeEvent data) {
		// Null events and a missing DataSource are ignored.
		if(this.changeHandler != null && data != null) {
			this.changeHandler.record(data);
		}
	}

	/**
	 * Update the parent view in response to change in the children
	 */
	@Override
	public void addChild(Layer child) {
		// Always posts a full redraw, whatever child is passed, but only while a view is attached
		// and the scene has a size.
		if(invalidateListener != null && width > 0 && height > 0) {
			invalidateListener.postInvalidate();
		}
	}

	@Override
	public void onDataChanged(DataSource m, boolean textOnly, boolean isUndoRedo) {
		if(sceneListener != null) sceneListener.onDataChanged(m, textOnly, isUndoRedo);
	}

	public void propagateEvent(String event, int extra) {
		if(background != null) background.onEvent(event, extra);
		if(address != null) address.onEvent(event, extra);

		for(Layer child : layers) {
			if(child == null) continue;
			child.onEvent(event, extra);
		}
	}

	@Override
	public LayerNode parent() {
		return null;
	}

	@Override
	public int indexOfLayer(@NonNull Layer child) {
		return layers.indexOf(child);
	}

	@Override
	public int getLayerCount() {
		return layers.size();
	}

	public int getLayoutWidth() {
		return width;
	}

	public int getLayoutHeight() {
		return height;
	}

	public int getCanvasWidth() {
		return width;
	}

	@Override
	public boolean matchesValue(String text, String highlight) {
		// Every layer is queried without stopping at the first match, so all of them receive the
		// highlight text.
		boolean found = false;

		if(text == null || text.isEmpty()) return false;

		if(background != null && background.matchesValue(text, highlight)) found = true;
		if(address != null && address.matchesValue(text, highlight)) found = true;

		for(Layer child : layers) {
			if(child.matchesValue(text, highlight)) found = true;
		}

		return found;
	}

	@Override
	public List<Layer> getLayers2(boolean includeAll) {
		// includeAll builds a new list of background, address, then layers; otherwise the live
		// top-level list is returned.
		if(includeAll) {
			List<Layer> drawingLayers = new ArrayList<>();
			if(getBackground2() != null) drawingLayers.add(getBackground2());
			if(getAddress() != null) drawingLayers.add(getAddress());
			drawingLayers.addAll(getLayers3());
			return drawingLayers;
		}

		return layers;
	}

	public Layer layerAt(float x, float y) {
		// Converts view coordinates to scene units before testing.
		x /= scale;
		y /= scale;
		Layer layer;

		// Searches from the top-most layer down, skipping layers hidden under the current
		// variables.
		for(int i=layers.size()-1;i>=0;i--) {
			layer = layers.get(i);

			if(layer == null || !layer.isVisible(variables)) continue;

			if(layer.hitTest(x, y, variables)) return layer;
		}

		// The address is tested after all layers and returns its deepest selected child rather
		// than the group.
		if(address != null && address.hitTest(x, y, variables)) return address.findDeepSelected();

		return null;
	}

	public Design toData() {
		// A scene without a size yields no design.
		if(!hasSize()) return null;

		Design design = new Design(name, width, height, params);

		if(background != null) design.setBackground((BackgroundLayer) background.toData());
		if(address != null) design.setAddress((app.editor.group.GroupLayer) address.toData());

		for(Layer child : layers) {
			design.getLayers().add(child.toData());
		}

		return design;
	}

	public void draw(Canvas canvas, boolean interactiveOnly) {
		// On-screen drawing resolves layers against variables, while exports pass their caller's
		// params.
		drawLayers(canvas, interactiveOnly, scale, variables);
	}

	public void drawLayers(Canvas canvas, boolean interactiveOnly, float scale, Map<String, String> params) {
		// The scale applies to the canvas, which the caller owns.
		canvas.scale(scale, scale);

		// do not allow background to be drawn outside layout content
		canvas.clipRect(0, 0, getWidth(), getContentHeight());

		// Background, then address, then layers in list order, so layers paint over both.
		if(background != null) background.draw(canvas, interactiveOnly, true, params);
		if(address != null) address.draw(canvas, interactiveOnly, true, params);

		Layer layer;

		for(int i=0,size=layers.size();i<size;i++) {
			layer = layers.get(i);
			if(layer == null) continue;

			layer.draw(canvas, interactiveOnly, true, params);
		}
	}

	public DrawableLayer getBackground2() {
		return background;
	}

	public List<Layer> getLayers3() {
		return layers;
	}

	public LayerListener getSceneListener() {
		return sceneListener;
	}
}
