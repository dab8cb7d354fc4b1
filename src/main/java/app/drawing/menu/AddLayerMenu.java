/*
 * Builds the add-layer section of the drawing editor's bottom menu and handles its clicks.
 * appendMenus adds five entries tagged add, with params image, text, sticker, qrcode and group,
 * plus a clipboard-paste entry for accounts that hold the app:template:post permission.
 * onMenuClick either parses clipboard JSON into a layer group and inserts it into the editor, or
 * hands the param to the controller's add action. It returns null on every path, so no bottom
 * fragment is opened from this section.
 */
package app.drawing.menu;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountManager;
import app.drawing.edit.DrawingMenuController;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.manager.ServiceLocator;
import app.toast.Alerts;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import template.json.LayoutParser;

/**
 * 创建新图层操作菜单
 */
public class AddLayerMenu extends BaseMenu {

    public AddLayerMenu(Map<String, BottomFragment> fragments) {
        super(fragments);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> builder, Layer layer, boolean run) {
        // Each entry's last argument is the param that onMenuClick switches on; "sticker" is the
        // param for the shape entry.
        builder.add(new FontIconControlMenuBean(R.string.string_layer_add_image, R.string.icon_layer_image, "add", "image"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_add_text, R.string.icon_layer_text, "add", "text"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_add_shape, R.string.icon_layer_shape, "add", "sticker"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_add_qrcode, R.string.icon_qrcode_common, "add", "qrcode"));
        builder.add(new FontIconControlMenuBean(R.string.string_layer_add_group, R.string.icon_layer_group, "add", "group"));
        // The paste entry is offered only with this permission; without it the menu has five
        // entries.
        if (AccountManager.getInstance().hasPermission("app:template:post")) {
            builder.add(new FontIconControlMenuBean(R.string.string_layer_add_clipboard, R.string.icon_layer_group, "add", "layer_paste_clipboard"));
        }
    }

    @Override
    public BottomFragment onMenuClick(AppCompatActivity context, ControlMenuBean item, DrawingMenuController op, Layer layer, RecyclerView list, int position) {
        // Only the paste entry is handled here; every other param goes to the controller.
        if ("layer_paste_clipboard".equals(item.getParam())) {
            try {
                // A new Gson is passed on each paste. An empty clipboard reads as "", which new
                // JSONObject rejects with JSONException, so the user sees the error alert instead
                // of a crash.
                DrawingLayer group = ServiceLocator.get(LayoutParser.class).parseElement(new JSONObject(readClipboard(context)), new Gson());
                if (group != null) {
                    // Positions past the canvas are reset to 0 so the pasted group stays
                    // reachable; for example, X 2000 on a 1080-wide canvas becomes 0, while X 500
                    // is kept.
                    if (group.getX() > op.getEditor().getCanvasWidth()) {
                        group.setX(0);
                    }
                    // Y is compared with the editor's height, not a canvas height.
                    if (group.getY() > op.getEditor().getHeight()) {
                        group.setY(0);
                    }
                    // The parsed group is converted to editor layers before insertion.
                    op.getEditor().insertLayers(-1, DrawingLayerHelper.convert(group));
                }
            } catch (JSONException exception) {
                // Only JSON parse failures are caught here; other exceptions from parsing or
                // inserting propagate to the caller.
                Alerts.showError(context, "从粘贴板获取数据失败!", null);
            }
        } else {
            op.onAddMenuAction(item.getParam());
        }
        // Returning null tells the caller to show no fragment for this section.
        return null;
    }

    /**
     * Returns the text of the first item of a plain-text primary clip, or "" when there is no
     * clipboard service, no clip, a non-plain-text clip, or an item without text.
     */
    public final String readClipboard(Context context) {
        String text = "";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
            if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item.getText() != null) {
                    text = item.getText().toString();
                }
            }
        }
        // Ensures callers always get a non-null string.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return text;
    }
}
