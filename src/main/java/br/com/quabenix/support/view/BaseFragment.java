package br.com.quabenix.support.view;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; loading and toasts go through the host {@link BaseActivity}.
 */
public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showLoading() {
        getBaseActivity().showLoading();
    }

    /**
     * Does nothing once the fragment is detached, as when an answer arrives after the user left.
     */
    public void dismissLoading() {
        if (getActivity() != null) {
            getBaseActivity().dismissLoading();
        }
    }

    public void showToast(int messageId) {
        if (getActivity() != null) {
            getBaseActivity().showToast(messageId);
        }
    }
}
