package com.selsaza.core.app;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base fragment: tells subclasses the first time the page becomes visible, whether it lives in a
 * pager (setUserVisibleHint), in show/hide transactions (onHiddenChanged) or is simply added.
 */
public abstract class _BaseFragment extends Fragment {
    private boolean firstVisibleDone;

    /**
     * Called once for each view the page creates, the first time the page is visible with it (so
     * after onViewCreated). Does nothing by default.
     */
    public void __onFragmentFirstVisible() {
    }

    /**
     * The fragment's view; throws IllegalStateException when there is none yet or any more.
     */
    @NonNull
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view: called before onCreateView() or after onDestroyView().");
        }
        return view;
    }

    /**
     * Finishes the activity that hosts this fragment.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFirstVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstVisibleDone = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkFirstVisible();
    }

    private void checkFirstVisible() {
        if (firstVisibleDone || getView() == null || !isResumed() || isHidden() || !getUserVisibleHint()) {
            return;
        }
        firstVisibleDone = true;
        __onFragmentFirstVisible();
    }
}
