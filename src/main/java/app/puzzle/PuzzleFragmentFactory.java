/*
 * Builds an ImagePuzzlePageFragment, stores mode under "mode" in the caller's Bundle (or a new one
 * when args is null), and passes a non-empty initial image through setHost.
 */
package app.puzzle;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.producer.MediaPageFragmentFactory;
import cn.quavatro.xinyu.module.plugin.puzzle.page.ImagePuzzlePageFragment;

/**
 * 拼图 Fragment 工厂。根据 mode 创建 ImagePuzzlePageFragment。
 * 拼图类型通过 Bundle 的 "mode" key 传递。
 */
public class PuzzleFragmentFactory extends MediaPageFragmentFactory {

    @Override
    public Fragment createFragment(String source, String mode, String initialImage, Bundle args) {
        ImagePuzzlePageFragment fragment = new ImagePuzzlePageFragment();
        // A passed-in Bundle is modified in place, and any existing "mode" entry is overwritten.
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString("mode", mode);
        fragment.setArguments(bundle);

        // 如果有初始图片，设置初始图片
        if (!TextUtils.isEmpty(initialImage)) {
            fragment.setHost(initialImage);
        }

        return fragment;
    }
}
