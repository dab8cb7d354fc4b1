/*
 * A layer for a shape element that draws through a ShapeDrawer picked from the element's shape
 * type: "rectangle", "oval" or "line". Any other type leaves no drawer and draws nothing. The
 * drawer is prepared from the element when it is created, on notifyChanged(true), on params
 * changes, and lazily in drawContent after refresh resets it. Setters change the element only when
 * the value differs. Stroke width and rounding notify with true; colours and type notify with
 * false, and dashes always notify with false.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import app.shape.LineDrawer;
import app.shape.OvalDrawer;
import app.shape.RectangleDrawer;
import app.shape.ShapeDrawer;
import app.text.CircleShapeElement;

public class ShapeLayer extends Layer<CircleShapeElement> {

    public ShapeDrawer shapeDrawer;

    public ShapeLayer(@NonNull CircleShapeElement shape) {
        super(shape);
        updateDrawer(shape.getShape());
    }

    @Override
    public boolean matchesCondition(String condition) {
        return false;
    }

    @Override
    public void refresh() {
        // Resetting the drawer after super makes the next drawContent prepare it again from the
        // element.
        super.refresh();
        if(shapeDrawer != null){
            shapeDrawer.reset();
        }
    }

    @Override
    public void drawContent(Canvas canvas, boolean selected, CircleShapeElement element, Paint paint, Map<String, String> args) {
        if(shapeDrawer != null){
            // Prepares lazily here when a refresh has reset the drawer since it was last prepared.
            if(!shapeDrawer.isPrepared()){
                shapeDrawer.prepare(element);
            }
            shapeDrawer.draw(canvas, paint, element);
        }
    }

    /**
     * A new drawer is made on every call, and a null or unknown type clears it.
     */
    public void updateDrawer(String type){
        if("rectangle".equals(type)){
            shapeDrawer = new RectangleDrawer();
        }else if("oval".equals(type)){
            shapeDrawer = new OvalDrawer();
        }else if("line".equals(type)){
            shapeDrawer = new LineDrawer();
        }else{
            shapeDrawer = null;
        }

        if(shapeDrawer != null){
            shapeDrawer.prepare(getElement());
        }
    }

    @Override
    public void notifyChanged(boolean shapeChanged){
        // Only a shape change prepares the drawer again before the flag is passed on to super.
        if(shapeChanged && shapeDrawer != null){
            shapeDrawer.prepare(getElement());
        }

        super.notifyChanged(shapeChanged);
    }

    @Override
    public boolean hasText() {
        return false;
    }

    /**
     *  设置边线为虚线
     *
     */
    public void setDashed(float on, float off) {
        // Unlike the other setters, this has no equality check, so it always notifies.
        getElement().setStroke_dashed(on, off);
        notifyChanged(false);
    }

    public void setFillColor(int color) {
        if (color != getElement().getFill()) {
            getElement().setFill(color);
            notifyChanged(false);
        }
    }

    public void setStrokeColor(int color) {
        if(color != getElement().getStroke_color()){
            getElement().setStroke_color(color);
            notifyChanged(false);
        }
    }

    public void setStrokeWidth(float width) {
        if (Math.abs(width - getElement().getStroke_width()) > 0.001) {
            getElement().setStroke_width(width);
            notifyChanged(true);
        }
    }

    public void setShapeType(String type){
        if(!TextUtils.equals(type, getElement().getShape())){
            getElement().setShape(type);
            // updateDrawer already prepares the new drawer, so the notification passes false.
            updateDrawer(type);
            notifyChanged(false);
        }
    }

    /**
     *  设置圆角
     *
     */
    public void setRounding(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        float[] cornerRadii = getElement().getRounding();
        // The update is skipped only when all four radii are within 0.001 of the current values,
        // in the order top-left, top-right, bottom-left, bottom-right.
        if (Math.abs(topLeftRadius - cornerRadii[0]) < 0.001
                && Math.abs(topRightRadius - cornerRadii[1]) < 0.001
                && Math.abs(bottomLeftRadius - cornerRadii[2]) < 0.001
                && Math.abs(bottomRightRadius - cornerRadii[3]) < 0.001) {
            return;
        }
        getElement().setRounding(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);

        notifyChanged(true);
    }

    public void setParams(String params){
        // Re-prepares the drawer on a change, then sends the change notification.
        if(!TextUtils.equals(params, getElement().getParams())){
            getElement().setParams(params);
            if(shapeDrawer != null){
                shapeDrawer.prepare(getElement());
            }
            notifyChanged(false);
        }
    }
}
