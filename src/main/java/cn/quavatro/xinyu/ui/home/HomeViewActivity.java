/*
 * Home screen that switches between a design fragment and a settings fragment from a bottom bar,
 * opens a new-drawing dialog from a floating button, and shows a first-run guide. Each bottom-bar
 * view carries its fragment tag as its view tag. onClick marks the tapped sibling as selected, and
 * switchHomeFragment attaches that fragment while detaching all others, creating it on first use.
 * The guide runs once, remembered through GuideUtil under the key "home", and when dismissed it
 * hands off to the design fragment's own guide. The activity also forwards results to the Umeng
 * share API, releases it, and needs two back presses to exit.
 */
package cn.quavatro.xinyu.ui.home;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.quavatro.base.core.ui.activity.BaseActivity;
import cn.quavatro.base.utills.ColorUtil;
import cn.quavatro.base.utills.DoubleClickExitHelper;
import cn.quavatro.base.utills.StatusBarUtil;
import cn.quavatro.base.utills.ToastUtil;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.guide.GuideUtil;
import cn.quavatro.xinyu.module.guide.component.HomeNewDrawingComponent;
import cn.quavatro.xinyu.ui.dilaog.board.NewDrawingDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingBoardActivity;
import cn.quavatro.xinyu.ui.home.fragment.design.DesignViewFragment;
import cn.quavatro.xinyu.ui.home.fragment.setting.SettingFragment;

import com.umeng.socialize.UMShareAPI;

import cn.quavatro.guideview.GuideBuilder;

import java.util.List;

public class HomeViewActivity extends BaseActivity implements View.OnClickListener {
    private View mCreateNewDrawing;
    /**
     * Exit needs a second back press within the window this helper is built with (1500).
     */
    private final DoubleClickExitHelper mDoubleClickExitHelper=new DoubleClickExitHelper(1500);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Dark status-bar icons are chosen when ColorUtil judges that text on colorPrimaryDark
        // should be dark.
        StatusBarUtil.setStatusBarDarkTheme(this, ColorUtil.isTextColorDark(getResources().getColor(R.color.colorPrimaryDark)));
        // setNavigationBarColor only exists from API 21 (Lollipop), hence the version guard.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        mCreateNewDrawing=findViewById(R.id.id_create_new_drawing);
        /// 底部导航
        findViewById(R.id.id_design).setOnClickListener(this);
        findViewById(R.id.id_setting).setOnClickListener(this);
        /// 添加新画板
        mCreateNewDrawing.setOnClickListener(this);

        // Selects the design tab at startup through the same path as a tap, so the selected state
        // and the fragment attach stay consistent; this relies on id_design's view tag being
        // "design".
        onClick(findViewById(R.id.id_design));


        /// 新手指导
        if(!GuideUtil.read("home",false)){
            // Posted so the guide runs after the button has been laid out and has a real position
            // and size to highlight.
            mCreateNewDrawing.post(()->{
                showGuideView();
            });
        }
    }

    /**
     * Example: the first switch to "setting" adds and attaches a new SettingFragment and detaches
     * DesignViewFragment, which stays in the manager under "design" so a later switch reuses it. A
     * tag other than "setting" or "design" that is not already registered returns before commit,
     * so nothing changes.
     */
    private void switchHomeFragment(String tag){
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        Fragment fragment=fragmentManager.findFragmentByTag(tag);
        if(fragment==null){
            if("setting".equals(tag)){
                fragment=new SettingFragment();
            }else if("design".equals(tag)){
                fragment=new DesignViewFragment();
            }
            if(fragment==null){
                return;
            }
            transaction.add(R.id.container,fragment,tag);
        }
        List<Fragment> fragments=fragmentManager.getFragments();
        if(fragments!=null&&fragments.size()>0){
            for (Fragment temp: fragments){
                // Detaching, not removing, keeps each fragment instance findable by its tag;
                // already detached ones are skipped.
                if(temp!=null&&temp!=fragment&&!temp.isDetached()){
                    transaction.detach(temp);
                }
            }
        }
        transaction.attach(fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The button rotates 0→45° while the dialog opens. If the dialog reports a positive width
        // and height, a drawing board of that size starts. Otherwise the button rotates back with
        // an overshoot.
        if(v.getId()==R.id.id_create_new_drawing){
            /// 动画提醒
            ObjectAnimator animator=ObjectAnimator.ofFloat(mCreateNewDrawing,"rotation",0,45);
            animator.setDuration(360);
            animator.start();
            NewDrawingDialogFragment fragment=new NewDrawingDialogFragment();
            fragment.show(getSupportFragmentManager(),(x, y) -> {
                if(x>0&&y>0){
                    // The casts drop fractions; for example, 1080.7 becomes 1080.
                    int screenWidth=(int) x;
                    int screenHeight=(int)y;
                    DrawingBoardActivity.start(mCtx,"",0,screenWidth,screenHeight);
                }else{
                    ObjectAnimator animator2=ObjectAnimator.ofFloat(mCreateNewDrawing,"rotation",45,0);
                    animator2.setDuration(360).setInterpolator(new OvershootInterpolator());
                    animator2.start();
                }

            });
            return;
        }
        // Tapping the already selected tab does nothing, which avoids a redundant fragment
        // transaction.
        if(v.isSelected()){
            return;
        }
        // Assumes all tabs are siblings in one parent; setting every child's state leaves only the
        // tapped tab selected.
        ViewGroup viewGroup=(ViewGroup) v.getParent();
        int count=viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup.getChildAt(i).setSelected(v==viewGroup.getChildAt(i));
        }

        /// 切换到指定的 fragment
        switchHomeFragment((String)v.getTag());

    }

    @Override
    public void onBackPressed() {

        // Only a press that the helper accepts as the second one within its window calls super and
        // leaves.
        if(mDoubleClickExitHelper.onBackKeyDown()){
            super.onBackPressed();
        }else
            ToastUtil.s("再次点击退出程序！");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the share SDK so that share flows returning through this
        // activity can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the share SDK's hold on this activity before it is torn down.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    /**
     * 引导创建画板
     */
    private void showGuideView(){
        // The guide is marked as seen as soon as it is shown, not on dismissal, so closing it
        // early still keeps it from appearing again. Dismissing it starts the design fragment's
        // guide only if a DesignViewFragment is registered under "design".
        GuideUtil.show(this, mCreateNewDrawing,
                1,
                new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                        GuideUtil.save("home",true);
                    }

                    @Override
                    public void onDismiss() {
                        Fragment fragment=getSupportFragmentManager().findFragmentByTag("design");
                        if(fragment==null||!(fragment instanceof DesignViewFragment)){
                            return ;
                        }
                        ((DesignViewFragment)fragment).showGuideView();
                    }
                },new HomeNewDrawingComponent());
    }
}
