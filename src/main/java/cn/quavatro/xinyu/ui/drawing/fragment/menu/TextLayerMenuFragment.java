/*
 * Edits a text layer's content, font, size, color, alignment, style and spacing. Most buttons open
 * a sub-menu through showMenuFragment, with a bundle filled from the layer's TextLayerBean. Each
 * sub-menu reports back through onMenuDataChange, which picks the setter by the sub-menu's class
 * simple name and, for menus holding several settings, by the type string. The content button
 * instead opens a bottom edit dialog whose callback sets the text directly. The font button's
 * typeface comes from the FontManager cache under "font_type" or is loaded asynchronously, and
 * setResource caches it once it arrives.
 */
package cn.quavatro.xinyu.ui.drawing.fragment.menu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.bean.params.FontBean;
import cn.quavatro.drawing.board.bean.params.ShadowBean;
import cn.quavatro.drawing.board.layer.impl.TextLayer;
import cn.quavatro.drawing.board.resource.ResourceLoader;
import cn.quavatro.drawing.board.resource.ResourceManager;
import cn.quavatro.drawing.board.resource.impl.FontLoader;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.UnicodeUtil;
import cn.quavatro.xinyu.common.widget.ColorView;
import cn.quavatro.xinyu.module.bean.layer.FontSelectBean;
import cn.quavatro.xinyu.module.font.FontManager;
import cn.quavatro.xinyu.ui.dilaog.common.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.LayerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorPickerMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ColorSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.ItemSelectMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.common.SeekbarMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerAlignMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerSpaceMenuFragment;
import cn.quavatro.xinyu.ui.drawing.fragment.layer.text.TextLayerStyleMenuFragment;

/**
 * 文字图层操作
 */
public class TextLayerMenuFragment extends LayerMenuFragment<TextLayer> implements View.OnClickListener
,ResourceLoader.ResourceView<Typeface> {


    // 字体
    private TextView mFontText,mSizeText;
    // 颜色
    private ColorView mColorView;
    // 加载字体
    private boolean mLoadFont;
    // 加载任务
    private AsyncTask mLoadTask;

    @Override
    protected void initView(View view) {
        // These four buttons only need the click listener; the font, size and color views are also
        // kept as fields because initData and setResource update them.
        int[] ids = {
                R.id.menu_layer_text_update_content,
                R.id.menu_layer_text_update_align,
                R.id.menu_layer_text_update_style,
                R.id.menu_layer_text_update_space
        };
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        mFontText = view.findViewById(R.id.menu_layer_text_update_font);
        mSizeText = view.findViewById(R.id.menu_layer_text_update_size);
        mColorView = view.findViewById(R.id.menu_layer_text_update_color);
        mFontText.setOnClickListener(this);
        mSizeText.setOnClickListener(this);
        mColorView.setOnClickListener(this);
        // Resetting the flag and cancelling any earlier task before the cache check lets a
        // re-created view start from a known state.
        mLoadFont = false;
        onDestoryLoadTask();
        // A typeface cached by an earlier setResource is reused, so the remote font is loaded only
        // while nothing is cached.
        Typeface typeface = FontManager.getFonts().get("font_type");
        if (typeface != null){
            mLoadFont = true;
            mFontText.setTypeface(typeface);
        }else {
            // 加载字体
            mLoadTask = ResourceManager.get().loadResource(
                    FontLoader.class,
                    "http://at.alicdn.com/t/font_1830720_p7k00g4228.ttf",
                    "font_1830720_p7k00g4228",
                    this
            );
            // The result arrives later in setResource; mLoadTask is kept so that onDestroy or a
            // later initView can cancel it.
            mLoadTask.execute();
        }
    }



    @Override
    public void setLayerView(TextLayer layerView) {
        super.setLayerView(layerView);
        // mColorView is set only in initView, so nothing is refreshed when the layer arrives
        // before the view is built; the arguments, or an empty bundle, are passed though initData
        // does not read them.
        if (mColorView != null){
            initData(layerView,getArguments() == null?new Bundle():getArguments());
        }
    }

    @Override
    protected void initData(View view, Bundle bundle) {
        ELog.w("initData");
        TextLayer layer = getLayerView();
        if (layer == null){
            return;
        }
        TextLayerBean bean = layer.getData();
        // 文字颜色
        mColorView.setColor(bean.getColor(),bean.getColor());
        // The size is shown rounded to a whole number, e.g. 24.6 becomes "25".
        mSizeText.setText(String.format("%.0f",layer.getTextSize()));
        setTextFont(bean.getFont());
    }

    private void setTextFont(FontBean fontBean){
        // A null font or one that fails isValid means the system font, shown as the label 系统字体.
        if (fontBean == null || !fontBean.isValid()){
            mFontText.setText("系统字体");
        }else {
            // 图标字体已加载时显示unicode
            if (mLoadFont && !TextUtils.isEmpty(fontBean.getUnicode())){
                mFontText.setText(UnicodeUtil.convert(fontBean.getUnicode()));
            }else {
                mFontText.setText(fontBean.getName());
            }
        }
    }


    @Override
    public void onMenuDataChange(String key, String type, boolean change, Object data) {
        TextLayer layer = getLayerView();
        if (layer == null){
            return;
        }
        // Keys are the simple class names of the sub-menus, the same names onClick passes to
        // showMenuFragment.
        if (SeekbarMenuFragment.class.getSimpleName().equals(key)){
            // 修改文字大小
            layer.setTextSize((float)data);
        }else if(ColorPickerMenuFragment.class.getSimpleName().equals(key)
                    ||ColorSelectMenuFragment.class.getSimpleName().equals(key)){
            // 修改文字颜色
            layer.setTextColor((int)data);
        }else if(ItemSelectMenuFragment.class.getSimpleName().equals(key)){
            // 修改字体
            if ("font_click".equals(type)){
                // A font choice arrives as null (system font), as a FontSelectBean wrapping a
                // FontBean, or as a FontBean; each case updates the label and the layer together,
                // and any other type is ignored.
                if (data == null){
                    // 空值
                    setTextFont(null);
                    layer.setTextFont(null);
                }else if (data instanceof FontSelectBean){
                    FontBean fontBean = ((FontSelectBean)data).get();
                    setTextFont(fontBean);
                    layer.setTextFont(fontBean);
                }else if (data instanceof FontBean){
                    // 具体FontBean对象
                    FontBean fontBean = ((FontBean)data);
                    setTextFont(fontBean);
                    layer.setTextFont(fontBean);
                }
            }
        }else if(TextLayerAlignMenuFragment.class.getSimpleName().equals(key)){
            // 修改对齐方式
            layer.setTextAlign((int)data);
        }else if(TextLayerStyleMenuFragment.class.getSimpleName().equals(key)){
            // 修改样式
            if ("blod".equals(type)){
                // 修改粗体
                layer.setTextBold((boolean)data);
            }else if ("italic".equals(type)){
                // 修改斜体
                layer.setTextItalic((boolean)data);
            }else if ("under_line".equals(type)){
                // 修改下划线
                layer.setTextUnderline((boolean)data);
            }else if ("strick".equals(type)){
                // 修改删除线
                layer.setTextStrikeThru((boolean)data);
            }else if ("shadow".equals(type)){
                boolean shadow = ((boolean)data);
                // Shadow is only on or off: on applies a fixed ShadowBean(5f, 2f, 2f, black), and
                // off clears it with null.
                if(shadow){
                    layer.setTextShadow(new ShadowBean(5f,2f,2f,Color.BLACK));
                }else {
                    layer.setTextShadow(null);
                }
            }
        }else if(TextLayerSpaceMenuFragment.class.getSimpleName().equals(key)){
            // 修改间距
            if ("lineSpacing".equals(type)){
                // 修改行间距
                layer.setTextLineSpacing((float)data);
            }else if ("letterSpacing".equals(type)){
                // 修改字间距
                layer.setTextLetterSpacing((float)data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        TextLayer layer = getLayerView();
        if (layer == null){
            return;
        }
        // The bean supplies the current values that seed each sub-menu, so every editor opens on
        // the layer's present setting.
        TextLayerBean bean = layer.getData();
        // 修改事件
        switch (v.getId()){
            case R.id.menu_layer_text_update_content:
                // 修改文字
                EditTextBottomDilaogFragment dilaogFragment = new EditTextBottomDilaogFragment();
                // The dialog callback writes the text straight to the layer instead of going
                // through onMenuDataChange.
                dilaogFragment.show(getFragmentManager(),"修改文字",bean.getText(),"请输入文字内容",text->{
                    layer.setText(text);
                });
                break;
            // Selections from this picker are handled in onMenuDataChange's ItemSelectMenuFragment
            // branch, which accepts only the "font_click" type.
            case R.id.menu_layer_text_update_font:
                // 设置字体
                showMenuFragment(
                        ItemSelectMenuFragment.class.getSimpleName(),
                        ItemSelectMenuFragment.getBundle(
                                "font",
                                "字体",
                                bean.getFont(),
                                new int[]{61},
                                "app/res/font",
                                1))
                ;
                break;
            case R.id.menu_layer_text_update_color:
                // 设置颜色
                Bundle bundle = ColorPickerMenuFragment.getBundle("color","字体颜色",bean.getColor());
                showMenuFragment(ColorSelectMenuFragment.class.getSimpleName(),bundle);
                break;
            case R.id.menu_layer_text_update_size:
                // 设置大小
                Bundle sizeBundle = SeekbarMenuFragment.getBundle(
                        "size",
                         "字体大小",
                              "字号 : %.0f",
                        2f,
                        100f,
                        layer.getTextSize(),
                        "common"
                );
                showMenuFragment(SeekbarMenuFragment.class.getSimpleName(),sizeBundle);
                break;
            case R.id.menu_layer_text_update_space:
                // 字体间距
                showMenuFragment(
                        TextLayerSpaceMenuFragment.class.getSimpleName(),
                        TextLayerSpaceMenuFragment.getBundle(
                                "",
                                "字体间距",
                                bean.getLetterSpacing(),
                                bean.getLineSpacing())
                );
                break;
            case R.id.menu_layer_text_update_align:
                // 设置对齐方式
                showMenuFragment(
                        TextLayerAlignMenuFragment.class.getSimpleName(),
                        TextLayerAlignMenuFragment.getBundle(
                                "align",
                                "对齐方式",
                                bean.getAlign())
                );
                break;
            case R.id.menu_layer_text_update_style:
                showMenuFragment(
                        TextLayerStyleMenuFragment.class.getSimpleName(),
                        TextLayerStyleMenuFragment.getBundle(
                                "",
                                "字体样式",
                                bean.isBlod(),
                                bean.isItalic(),
                                bean.isUnderLine(),
                                bean.isStrick(),
                                bean.getShadow() != null)
                );
                break;
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.fragment_menu_text_layer;
    }

    @Override
    public void setResource(Typeface typeface) {
        if (mFontText == null){
            return;
        }
        // A null typeface leaves mLoadFont false, so font labels fall back to names.
        mLoadFont = typeface != null;
        mFontText.setTypeface(typeface);
        TextLayer layer = getLayerView();
        if (layer != null){
            // Redraws the current font label now that the loaded typeface may let it show the
            // unicode.
            setTextFont(layer.getData().getFont());
        }
        // The task has delivered, so its reference is dropped; the typeface is then cached so
        // later initView calls skip loading.
        onDestoryLoadTask();
        // 保存字体
        FontManager.getFonts().put("font_type",typeface);
    }


    @Override
    public void onDestroy() {
        // Cancels any pending font load before the fragment goes away.
        onDestoryLoadTask();
        super.onDestroy();
    }

    private void onDestoryLoadTask(){
        // Cancels only a task that is not already cancelled, allowing interruption, and always
        // clears the field, so this can be called repeatedly from initView, setResource and
        // onDestroy.
        if (mLoadTask != null && !mLoadTask.isCancelled()){
            mLoadTask.cancel(true);
        }
        mLoadTask = null;
    }
}
