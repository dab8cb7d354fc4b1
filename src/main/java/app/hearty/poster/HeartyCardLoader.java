/*
 * Builds the list of cards for one date. A cached list is returned when there is one; otherwise
 * the hearty entries are fetched from the element API and each entry is matched to a poster
 * template in indexPosters and resolvePoster. Templates that are empty or stale are then refreshed
 * from the server in syncPosters. Each card is built by parsing its template, applying the entry's
 * params and running the data processor over the result. Progress is reported at 10, then 20, then
 * once per entry, then 100.
 */
package app.hearty.poster;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.HeartyBean;
import cn.quavatro.xinyu.module.bean.common.HeartyCardBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;
import cn.quavatro.xinyu.module.bean.poster.PosterInfoBean;

import app.config2.PosterDatabase;
import app.toast.JsonBodies;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.AppContext;

import app.design.DesignParser;
import app.design.DesignDataProcessor;

import app.api.ElementApi;

import app.drawing2.DrawingLayerHelper;

import retrofit2.Response;


import app.api.ApiClient;

import app.task.BaseMapper;

public class HeartyCardLoader extends BaseMapper<String, List<HeartyCardBean>> {
    /**
     * Created lazily in buildCard and reused for every card this loader builds.
     */
    public DesignParser decoder;
    public DesignDataProcessor dataProcessor;

    @Override
    public List<HeartyCardBean> apply(@NonNull String date) throws Exception {
        setMessage(AppContext.getString(R.string.string_msg_data_loading));
        // Turns "current" into today's local date as eight digits in yyyyMMdd form, which is the
        // form the cache key and the API call use.
        if ("current".equals(date)) {
            date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        }

        setProgress(10);
        try {
            // Any failure reading the cache, including a wrong stored type, is swallowed so the
            // request still runs; an empty cached list counts as a miss.
            List<HeartyCardBean> cache = (List<HeartyCardBean>) App.getInstance2().getCache().get("hearty_card_date_" + date);
            if (null != cache && cache.size() > 0) {
                return cache;
            }
        } catch (Exception ignore) {
        }

        Response<ResultModel<List<HeartyBean>>> resp = ApiClient.create(ElementApi.class).getHeartyCards(date).execute();
        ResultModel<List<HeartyBean>> result = null;
        if (null != resp && resp.isSuccessful()) {
            result = resp.body();
        }
        if (null == result) {
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        // Code 1 means the server has no data for the date; any other nonzero code reports the
        // server's message, or a connection-error text when the message is null.
        if (result.getCode() == 1) {
            throw new Exception(AppContext.getString(R.string.string_msg_not_found_data));
        }
        if (result.getCode() != 0) {
            String msg = null != result.getMsg() ? result.getMsg() : AppContext.getString(R.string.string_msg_connect_server_error);
            throw new Exception(msg);
        }

        // On success the msg field carries the date id, and the cache entry is written under that
        // id, not under the requested date string.
        String dateId = result.getMsg();
        List<HeartyBean> heartyBeans = result.getData();

        Map<String, PosterDataBean> posterBeans = indexPosters(heartyBeans);
        setProgress(20);

        // Listeners are told about data changes only when the server returned at least one
        // refreshed poster.
        if (syncPosters(posterBeans)) {
            notifyDataChanged();
        }

        int filterSize = heartyBeans.size();
        List<HeartyCardBean> cards = new ArrayList<>();
        for (int i = 0; i < filterSize; i++) {
            // Maps entry i into the range 10 to 88; for example, with 10 entries and i = 5 it is
            // 10 + 395 / 10 = 49 in integer division. With no entries the loop never runs, so
            // there is no division by zero.
            setProgress(10 + (i * 79) / filterSize);
            HeartyCardBean card = buildCard(heartyBeans.get(i), posterBeans);
            if (null != card && card.isValid()) {
                cards.add(card);
            }
        }

        if (cards.size() > 0) {
            // The cast holds because cards is created as an ArrayList; 30 * 24 * 3600 is
            // 2,592,000, thirty days counted in seconds.
            App.getInstance2().getCache().set("hearty_card_date_" + dateId, (ArrayList<HeartyCardBean>) cards, 30 * 24 * 3600L);
        }
        setProgress(100);
        return cards;
    }

    /**
     * Returns null when no poster is indexed under the entry's key, when the poster has no data,
     * or when parsing or applying the params throws and leaves the card without data. A failure in
     * the data processor is ignored, and the card is still returned.
     */
    public final HeartyCardBean buildCard(HeartyBean bean, Map<String, PosterDataBean> posterBeans) {
        PosterDataBean dataBean = posterBeans.get(bean.getKey());
        if (null == dataBean || TextUtils.isEmpty(dataBean.getData())) {
            return null;
        }
        // Process card layers
        HeartyCardBean card = new HeartyCardBean(bean);

        if (null == decoder) {
            this.decoder = new DesignParser();
        }

        try {
            card.setData(DrawingLayerHelper.applyParams(this.decoder.apply(dataBean.getData()), bean.getParams()), dataBean.getType(), dataBean.getId());
        } catch (Exception ignore) {
        }

        if (null == card.getData()) {
            return null;
        }

        if (null == this.dataProcessor) {
            this.dataProcessor = new DesignDataProcessor();
        }
        try {
            this.dataProcessor.apply(card.getData());
        } catch (Exception ignore) {
        }
        return card;
    }

    /**
     * Skips invalid entries and writes each poster's info key back onto its entry so buildCard can
     * find the poster later; entries that resolve to the same key share one map slot.
     */
    public final Map<String, PosterDataBean> indexPosters(List<HeartyBean> beans) {
        // Process data cache
        PosterDataBean poster;
        Map<String, PosterDataBean> posterBeans = new HashMap<>();
        int beanSize = beans.size();
        HeartyBean bean;
        for (int i = 0; i < beanSize; i++) {
            bean = beans.get(i);
            if (!bean.isValid()) {
                continue;
            }
            poster = resolvePoster(bean);
            posterBeans.put(poster.getInfoKey(), poster);
            bean.setKey(poster.getInfoKey());
        }
        return posterBeans;
    }

    /**
     * Requests every poster that has no data or was last updated more than five days ago, sending
     * its id, type and md5. Returned posters replace their map entries and are saved to the
     * database. Requested keys the server did not return only have their cache time touched.
     * Returns true only when the response held at least one poster; an IOException is printed and
     * leaves the result false.
     */
    public final boolean syncPosters(Map<String, PosterDataBean> posterBeans) {
        boolean hasUpdate = false;
        if (null == posterBeans || posterBeans.size() < 1) {
            return hasUpdate;
        }

        // request posters
        List<PosterInfoBean> posterQList = new ArrayList<>();
        List<String> posterKeyList = new ArrayList<>();
        PosterDataBean poster;
        // Current time in seconds minus 432,000 seconds, which is five days; update_at is compared
        // in the same unit.
        long timestamp = System.currentTimeMillis() / 1000 - 3600 * 24 * 5;
        for (Map.Entry<String, PosterDataBean> item : posterBeans.entrySet()) {
            poster = item.getValue();
            if (TextUtils.isEmpty(poster.getData()) || poster.getUpdate_at() < timestamp) {
                posterQList.add(new PosterInfoBean(poster.getId(), poster.getType(), poster.getMd5()));
                posterKeyList.add(poster.getInfoKey());
            }
        }

        if (posterQList.size() < 1) {
            return hasUpdate;
        }

        try {
            Response<ResultModel<ArrayList<PosterDataBean>>> resp = ApiClient.create(ElementApi.class).getPosterData(
                JsonBodies.toJsonRequestBody(posterQList)).execute();
            ResultModel<ArrayList<PosterDataBean>> result = null;
            if (resp.isSuccessful()) {
                result = resp.body();
            }
            ArrayList<PosterDataBean> posterBeansUpdate = null;
            if (null != result && result.getCode() == 0) {
                posterBeansUpdate = result.getData();
            }
            if (null != posterBeansUpdate) {
                int updateSize = posterBeansUpdate.size();
                for (int i = 0; i < updateSize; i++) {
                    poster = posterBeansUpdate.get(i);
                    posterBeans.put(poster.getInfoKey(), poster);
                    PosterDatabase.getInstance().saveTemplateBean(poster);
                    // Whatever is left in posterKeyList after this loop was requested but not sent
                    // back by the server.
                    posterKeyList.remove(poster.getInfoKey());
                }

                // 更新时间
                int itemSize = posterKeyList.size();
                for (int i = 0; i < itemSize; i++) {
                    poster = posterBeans.get(posterKeyList.get(i));
                    PosterDatabase.getInstance().touchTemplateCache(poster.getId(), poster.getType());
                }
                if (posterBeansUpdate.size() > 0) {
                    hasUpdate = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasUpdate;
    }

    /**
     * Tries a random local template for the entry's sid, then the local template for its tid, then
     * a bare bean holding only the tid, whose empty data makes syncPosters request it. Returns
     * null when both lookups fail and the tid is not positive.
     */
    public final PosterDataBean resolvePoster(HeartyBean heartyBean) {
        PosterDataBean dataBean = PosterDatabase.getInstance().getRandomHeartyTemplate(heartyBean.getSid());
        if (null == dataBean && heartyBean.getTid() > 0) {
            dataBean = PosterDatabase.getInstance().getTemplate(heartyBean.getTid(), "");
        }
        if (null == dataBean && heartyBean.getTid() > 0) {
            dataBean = new PosterDataBean(heartyBean.getTid(), null, null);
        }
        return dataBean;
    }

}
