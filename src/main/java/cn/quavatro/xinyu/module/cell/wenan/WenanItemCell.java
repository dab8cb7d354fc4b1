/*
 * Shows one text entry as a list row with its text, an image grid and a favor icon. The text and
 * images are set at once. The bean then goes through RxFeedsDataHandler on an io thread, and the
 * result reaches an RxFeedsDataObservable on the main thread, which sets the favor icon. Each
 * holder keeps one observer at a time and resets the old one when it is bound again or detached.
 */
package cn.quavatro.xinyu.module.cell.wenan;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.wenan.WenanBean;
import cn.quavatro.xinyu.module.cell.wenan.handler.RxFeedsDataHandler;
import cn.quavatro.xinyu.module.cell.wenan.handler.RxFeedsDataObservable;
import cn.quavatro.xinyu.module.widget.nine.ImageNineGridLayout;




public class WenanItemCell extends ItemCell<WenanBean, WenanItemCell.ViewHolder> {
    /**
     * Made once per cell and used for every row this cell binds; the shown handler keeps no
     * per-row state.
     */
    private RxFeedsDataHandler mRxFeedsDataHandler;
    public WenanItemCell(){
        this.mRxFeedsDataHandler = new RxFeedsDataHandler();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(inflate(parent, R.layout.cell_item_wenan_view));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, WenanBean item, int position) {
        // Runs before the lookup is subscribed, so text and images appear without waiting for the
        // favor state.
        holder.update(item);
        // The favor state is looked up in the background and applied on the main thread
        holder.subscribe(Observable.just(item).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .map(this.mRxFeedsDataHandler).observeOn(AndroidSchedulers.mainThread()));
    }

    public static class ViewHolder extends ItemCell.ViewHolder{
        public TextView content;
        public ImageNineGridLayout grid;
        public ImageView favor;
        public View copy;
        public View share;
        /**
         * Observer from the latest bind; it is null before the first bind and after detach.
         */
        private RxFeedsDataObservable mRxFeedsDataObservable;

        public ViewHolder(View itemView) {
            super(itemView);

            this.content = itemView.findViewById(R.id.content);
            this.grid = itemView.findViewById(R.id.grid);
            this.favor = itemView.findViewById(R.id.favor);
            this.copy = itemView.findViewById(R.id.id_btn_copy);
            this.share = itemView.findViewById(R.id.id_btn_share);
        }

        @Override
        public void detached(){
            // Resetting and dropping the observer means a lookup that finishes after detach is
            // handled by an observer that has already been reset.
            if(null != this.mRxFeedsDataObservable){
                this.mRxFeedsDataObservable.reset();
                this.mRxFeedsDataObservable = null;
            }
            super.detached();
        }

        public void subscribe(Observable<WenanBean> observable){
            if(null != this.mRxFeedsDataObservable){
                this.mRxFeedsDataObservable.reset();
            }
            // The assignment inside the call stores the new observer before it is subscribed, so a
            // later bind or detach resets this one.
            observable.subscribe(this.mRxFeedsDataObservable = new RxFeedsDataObservable(this));
        }

        public void update(WenanBean item){
            // A null content shows as an empty string.
            this.content.setText(null == item.getContent() ? "" : item.getContent());
            this.grid.setImages(item.getImages());
        }
    }
}
