package base;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A bottom sheet dialog fragment that knows its host activity's type. */
public abstract class BaseBottomSheetDialogFragment<A extends FragmentActivity> extends BottomSheetDialogFragment {

    /** The host activity, or null while detached. */
    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        return (A) getActivity();
    }
}
