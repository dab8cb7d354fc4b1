/*
 * Payment configuration holding the client names allowed to pay and the goods on offer.
 * isSupportClient checks a name against that list without regard to case, and isClientValid only
 * reports whether the list has entries.
 */
package cn.quavatro.xinyu.module.bean.pay;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 支付的数据
 */
public class PayObbData implements Serializable {

    private static final long serialVersionUID = 7404863381464376635L;

    /**
     * 支持的客户端列表
     */
    @SerializedName("client")
    private String[] client;

    @SerializedName("goods")
    private PayGoodsBean[] goods;

    public String[] getClient() {
        return client;
    }

    public PayGoodsBean[] getGoods() {
        return goods;
    }

    /**
     * 支持的客户端列表是否是有效的
     *
     * @return 是否配置了支持的客户端列表
     */
    public boolean isClientValid() {
        return client != null && client.length > 0;
    }

    /**
     * 指定的客户端是否在支持列表中（忽略大小写）
     *
     * @return 此客户端是否支持支付
     */
    public boolean isSupportClient(String clientName) {
        // A null name, a null list or an empty list all return false. Null entries never match,
        // since equalsIgnoreCase returns false for null, so a list of {"Android"} accepts
        // "android".
        if (clientName != null && client != null && client.length >= 1) {
            for (String item : client) {
                if (clientName.equalsIgnoreCase(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setClient(String[] client) {
        this.client = client;
    }

    public void setGoods(PayGoodsBean[] goods) {
        this.goods = goods;
    }
}
