package cn.beltalia.ui;

import android.support.v4.app.Fragment;

/**
 * 主界面标签页Fragment的基类
 */
public class BaseFragment extends Fragment {
}
