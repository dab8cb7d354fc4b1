/*
 * Maps raw poster records to content beans. Each record's JSON string is parsed into a Design by
 * the LayoutParser from the service locator, and designs that fail to parse or are invalid are
 * dropped. Kept designs are wrapped in beans, run through the optional resource processor and
 * prepared with fonts, and progress is published once per record.
 */
package app.poster;

import android.text.TextUtils;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.poster.PosterContentBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;
import app.drawing.design.Design;
import font.FontHelper;
import app.task.BaseMapper;
import org.json.JSONObject;
import resource.ResourceGroups;
import app.manager.ServiceLocator;
import template.json.LayoutParser;

public class PosterContentConverter extends BaseMapper<List<PosterDataBean>, List<PosterContentBean>> {

    public ResourceGroups processor;

    @Override
    public List<PosterContentBean> apply(@io.reactivex.rxjava3.annotations.NonNull List<PosterDataBean> data) throws Exception {
        // Null or empty input is an error, not an empty result.
        if (data == null || data.size() < 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_data));
        }
        FontHelper fontHelper = new FontHelper();
        Gson gson = new Gson();
        int progress = 0;
        // Integer division: 3 records give steps of 33, so progress ends at 99, and more than 100
        // records give steps of 0.
        int total = 100 / data.size();
        List<PosterContentBean> beans = new ArrayList<>();
        Design design = null;
        for (PosterDataBean item : data) {
            progress += total;
            // Published before the skip check, so skipped records still advance progress.
            publishProgress(progress);
            if (item == null
                    || TextUtils.isEmpty(item.getData())) {
                continue;
            }
            try {
                design = ServiceLocator.get(LayoutParser.class).parsePage(new JSONObject(item.getData()), gson);
                if (!design.isValid()) continue;
                beans.add(new PosterContentBean(item, design));
                if (this.processor != null) {
                    design = processor.applyTo(design);
                }
            } catch (Exception ignored) {
            }
            if (design == null)
                continue;
            try {
                fontHelper.apply(design);
            } catch (Exception ignored) {
            }
        }

        return beans;
    }

    public PosterContentConverter withProcessor(ResourceGroups processor) {
        // A processor with no groups is stored as null, so apply skips it.
        if (processor == null || !processor.hasGroups()) {
            this.processor = null;
        } else {
            this.processor = processor;
        }
        return this;
    }
}
