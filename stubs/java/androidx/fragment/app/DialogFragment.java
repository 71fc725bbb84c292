// Stand-in for androidx.fragment.app.DialogFragment: once added, shows the Dialog from onCreateDialog(Bundle); dismissing it removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    public Dialog onCreateDialog(Bundle state) {
        return new Dialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        Dialog dialog = onCreateDialog(null);
        dialog.setOnDismissListener(x -> getFragmentManager().detach(this));
        dialog.show();
    }
}
